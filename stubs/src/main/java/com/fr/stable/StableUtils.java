// Replacement for the framework's general helpers (paths, joins).
package com.fr.stable;

import com.google.common.base.Joiner;

import java.util.Arrays;
import java.util.Collection;

public class StableUtils {

    private StableUtils() {
    }

    /**
     * Joins path parts with "/", with one separator between parts (backslashes become "/").
     */
    public static String pathJoin(String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts == null) {
            return sb.toString();
        }
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            String p = part.replace('\\', '/');
            if (sb.length() > 0) {
                boolean endSlash = sb.charAt(sb.length() - 1) == '/';
                boolean startSlash = p.startsWith("/");
                if (endSlash && startSlash) {
                    p = p.substring(1);
                } else if (!endSlash && !startSlash) {
                    sb.append('/');
                }
            }
            sb.append(p);
        }
        return sb.toString();
    }

    public static String join(Object[] items, String delimiter) {
        return items == null ? StringUtils.EMPTY : join(Arrays.asList(items), delimiter);
    }

    public static String join(Collection<?> items, String delimiter) {
        return items == null ? StringUtils.EMPTY : Joiner.on(delimiter).useForNull(StringUtils.EMPTY).join(items);
    }
}
