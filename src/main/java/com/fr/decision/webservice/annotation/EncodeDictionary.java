/*
 * Supplies a read-only, ordered table of special characters and their HTML entity replacements.
 */
package com.fr.decision.webservice.annotation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The special characters of user input and the HTML entities they are encoded as.
 */
public class EncodeDictionary {

    private EncodeDictionary() {
    }

    public static Map<String, String> getSpecialEncodeCharSet() {
        // A new map is built on each call. If the replacements are applied in this order,
        // ampersand goes first, so entities made later are not escaped again: < gives &lt;, not
        // &amp;lt;.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("&", "&amp;");
        map.put("<", "&lt;");
        map.put(">", "&gt;");
        map.put("\"", "&quot;");
        map.put("'", "&#39;");
        return Collections.unmodifiableMap(map);
    }
}
