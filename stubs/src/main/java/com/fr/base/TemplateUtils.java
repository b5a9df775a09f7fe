// Replacement for the framework's template renderer: fills ${name} placeholders.
package com.fr.base;

import com.fr.state.SateVariableManager;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateUtils {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    private TemplateUtils() {
    }

    /**
     * Fills the server's state variables, e.g. ${fineServletURL} becomes "/webroot/decision".
     */
    public static String render(String text) {
        return renderParameter4Tpl(text, Collections.<String, Object>emptyMap());
    }

    /**
     * Fills each ${name} with its parameter, else with the server's state variable; a name with neither becomes empty.
     */
    public static String renderParameter4Tpl(String text, Map<String, Object> params) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1).trim();
            Object value = params.containsKey(name) ? params.get(name) : SateVariableManager.get(name);
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
