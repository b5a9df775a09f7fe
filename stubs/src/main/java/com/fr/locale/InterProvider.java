// Stand-in for the framework's localised text provider: a key comes back as itself.
package com.fr.locale;

public class InterProvider {

    InterProvider() {
    }

    /**
     * The text for the key; without a text, the key itself, followed by the arguments if any.
     */
    public String getLocText(String key, String... args) {
        if (args == null || args.length == 0) {
            return key;
        }
        StringBuilder sb = new StringBuilder(key).append(':');
        for (String arg : args) {
            sb.append(' ').append(arg);
        }
        return sb.toString();
    }
}
