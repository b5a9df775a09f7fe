/*
 * Rejects a request value by throwing SpecialCharProhibitException when one case-insensitive
 * pattern finds markup, a script scheme, an event handler or a special character anywhere in it;
 * null passes.
 */
package com.fr.decision.webservice.v10.security;

import com.fr.decision.webservice.exception.general.SpecialCharProhibitException;

import java.util.regex.Pattern;

/**
 * Checks of request values against script injection.
 */
public class SecurityService {

    /**
     * The last alternative alone refuses any angle bracket, quote or backtick, so O'Brien is
     * refused as well as < script>.
     */
    private static final Pattern XSS = Pattern.compile(
            "<\\s*/?\\s*(script|iframe|frame|object|embed|svg|img|link|style|meta|base|form)\\b"
                    + "|javascript\\s*:|vbscript\\s*:|data\\s*:\\s*text/html|\\bon[a-z]+\\s*=|expression\\s*\\(|[<>\"'`]",
            Pattern.CASE_INSENSITIVE);

    private SecurityService() {
    }

    /**
     * @throws SpecialCharProhibitException when the value holds markup, quotes or script
     */
    public static void checkXss(String value) {
        if (value != null && XSS.matcher(value).find()) {
            throw new SpecialCharProhibitException();
        }
    }
}
