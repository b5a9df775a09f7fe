// Replacement for the framework's parameter helper: finds and fills ${name} parameters in text.
package com.fr.base;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParameterHelper {

    public static final Pattern PARAMETER = Pattern.compile("\\$\\{\\s*([^${}\\s]+)\\s*}");

    private ParameterHelper() {
    }

    /**
     * The parameters the texts name, in order of first use; a given parameter of the same name
     * lends its value, the others get "". Given parameters the texts do not name are dropped.
     */
    public static Parameter[] analyzeAndUnionSameParameters(String[] texts, Parameter[] given) {
        Map<String, Parameter> known = new LinkedHashMap<String, Parameter>();
        for (Parameter parameter : given) {
            known.put(parameter.getName(), parameter);
        }
        Map<String, Parameter> result = new LinkedHashMap<String, Parameter>();
        for (String text : texts) {
            if (text == null) {
                continue;
            }
            Matcher matcher = PARAMETER.matcher(text);
            while (matcher.find()) {
                String name = matcher.group(1);
                if (!result.containsKey(name)) {
                    Parameter parameter = known.get(name);
                    result.put(name, parameter == null ? new Parameter(name, "") : parameter);
                }
            }
        }
        return result.values().toArray(new Parameter[0]);
    }

    /**
     * The text with each ${name} replaced by the value of the parameter of that name; unknown
     * names become "".
     */
    public static String analyze4Templatee(String text, Parameter[] parameters) {
        if (text == null) {
            return null;
        }
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Parameter parameter : parameters) {
            values.put(parameter.getName(), parameter.getValue());
        }
        return fill(text, values::get);
    }

    /**
     * The text with each ${name} replaced by the value the function gives for the name; null becomes "".
     */
    static String fill(String text, Function<String, Object> values) {
        Matcher matcher = PARAMETER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Object value = values.apply(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
