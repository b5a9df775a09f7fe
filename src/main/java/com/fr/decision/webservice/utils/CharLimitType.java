/*
 * Named character whitelists for kinds of input, each a regex compiled once when the enum loads.
 */
package com.fr.decision.webservice.utils;

import java.util.regex.Pattern;

/**
 * The characters allowed in a kind of input: a value is legal when the whole of it matches.
 */
public enum CharLimitType {
    USER_LIMIT("[\\p{L}\\p{N}_.@\\-]+"),
    MOBILE_LIMIT("[0-9+\\-() ]+"),
    EMAIL_LIMIT("[\\p{L}\\p{N}._%+\\-]+@[\\p{L}\\p{N}.\\-]+"),
    /**
     * LINK_LIMIT and REDIS_NAME_SPACE_LIMIT end in *, so they accept an empty value; the others
     * need at least one character.
     */
    LINK_LIMIT("[^\\s<>\"'`\\\\]*"),
    REDIS_NAME_SPACE_LIMIT("[A-Za-z0-9_.:\\-]*"),
    UPLOAD_FILE_NAME_LIMIT("[^\\\\/:*?\"<>|\\x00-\\x1f]+");

    private final Pattern pattern;

    CharLimitType(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    public Pattern getPattern() {
        return pattern;
    }
}
