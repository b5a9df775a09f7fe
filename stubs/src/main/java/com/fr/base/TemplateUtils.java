// Replacement for the framework's template renderer: fills ${name} placeholders.
package com.fr.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateUtils {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    private TemplateUtils() {
    }

    /**
     * Fills the built-in placeholders, e.g. ${fineServletURL} becomes "/webroot/decision".
     */
    public static String render(String text) {
        return renderParameter4Tpl(text, Collections.<String, Object>emptyMap());
    }

    /**
     * Fills each ${name} with its parameter, else with the built-in value; a name with neither becomes empty.
     */
    public static String renderParameter4Tpl(String text, Map<String, Object> params) {
        Map<String, Object> values = new HashMap<String, Object>();
        String context = ServerConfig.getInstance().getContextPath();
        values.put("fineServletURL", ("/".equals(context) ? "" : context) + "/" + ServerConfig.getInstance().getServletName());
        values.putAll(params);
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = values.get(m.group(1).trim());
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
