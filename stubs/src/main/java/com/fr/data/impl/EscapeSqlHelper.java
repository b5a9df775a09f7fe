// Replacement for the framework's SQL injection guard: finds forbidden SQL words and special characters in input.
package com.fr.data.impl;

import java.util.Locale;
import java.util.regex.Pattern;

public class EscapeSqlHelper {

    private static final EscapeSqlHelper INSTANCE = new EscapeSqlHelper();
    private static final Pattern SQL_COMMENT = Pattern.compile("--(\\s|$)");

    private volatile boolean useForbidWord = true;
    private volatile String[] selectedForbidWord = {"select", "insert", "update", "delete", "drop", "truncate", "alter", "exec", "union"};
    private volatile boolean useEscapeSpecialChar = true;
    private volatile String[] selectedSpecialChar = {"'", ";", "--", "/*"};

    public static EscapeSqlHelper getInstance() {
        return INSTANCE;
    }

    public void setUseForbidWord(boolean useForbidWord) {
        this.useForbidWord = useForbidWord;
    }

    public void setSelectedForbidWord(String[] words) {
        this.selectedForbidWord = words == null ? new String[0] : words.clone();
    }

    public void setUseEscapeSpecialChar(boolean useEscapeSpecialChar) {
        this.useEscapeSpecialChar = useEscapeSpecialChar;
    }

    public void setSelectedSpecialChar(String[] chars) {
        this.selectedSpecialChar = chars == null ? new String[0] : chars.clone();
    }

    /**
     * True when the guard is on and the text holds a forbidden word as a whole word, in any case:
     * "drop table" matches "drop", "dropbox" does not.
     */
    public boolean hasForbidWord(String text) {
        if (!useForbidWord || text == null) {
            return false;
        }
        for (String word : selectedForbidWord) {
            if (word != null && !word.trim().isEmpty() && Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(word.trim().toLowerCase(Locale.ROOT)) + "(?![\\p{L}\\p{N}])")
                    .matcher(text.toLowerCase(Locale.ROOT)).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the guard is on and the text holds one of the special character sequences. "--"
     * counts only as an SQL comment, followed by white space or the end: a token's "a--b" does not.
     */
    public boolean hasSpecialChar(String text) {
        if (!useEscapeSpecialChar || text == null) {
            return false;
        }
        for (String sign : selectedSpecialChar) {
            if (sign != null && !sign.isEmpty() && ("--".equals(sign) ? SQL_COMMENT.matcher(text).find() : text.contains(sign))) {
                return true;
            }
        }
        return false;
    }
}
