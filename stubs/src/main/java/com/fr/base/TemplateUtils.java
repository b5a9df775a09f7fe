// Replacement for the framework's template renderer: fills ${name} placeholders.
package com.fr.base;

import com.fr.state.SateVariableManager;

import java.util.Collections;
import java.util.Map;

public class TemplateUtils {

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
        return ParameterHelper.fill(text, name -> params.containsKey(name) ? params.get(name) : SateVariableManager.get(name));
    }
}
