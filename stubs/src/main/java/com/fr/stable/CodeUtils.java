// Replacement for the framework's encoding helpers.
package com.fr.stable;

import org.springframework.web.util.HtmlUtils;

public class CodeUtils {

    private CodeUtils() {
    }

    /**
     * Escapes the HTML special characters; null becomes empty.
     */
    public static String htmlEncode(String text) {
        return text == null ? StringUtils.EMPTY : HtmlUtils.htmlEscape(text);
    }
}
