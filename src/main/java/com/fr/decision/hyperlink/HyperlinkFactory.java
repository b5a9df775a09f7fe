/*
 * Collects link addresses by reflection. Every static String field of DecCst.Hyperlink and its
 * nested classes gives a name, and the cloud centre supplies the address under the config
 * constant, a dot and that name.
 */
package com.fr.decision.hyperlink;

import com.fr.decision.web.constant.DecCst;
import com.fr.general.CloudCenter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The help and guide addresses the pages link to, by the names DecCst.Hyperlink lists. Each
 * address comes from the cloud centre under "hyperlink.NAME"; one it does not know is empty.
 */
public class HyperlinkFactory {

    private HyperlinkFactory() {
    }

    public static Map<String, String> getHyperlinks() {
        // A new map is built on every call, so callers may change it.
        Map<String, String> links = new HashMap<String, String>();
        collect(DecCst.Hyperlink.class, links);
        return links;
    }

    private static void collect(Class<?> holder, Map<String, String> links) {
        for (Field field : holder.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                try {
                    String name = (String) field.get(null);
                    // The config constant itself is skipped, since it is the key prefix rather
                    // than a link name.
                    if (!DecCst.Hyperlink.DECISION_HYPERLINK_CONFIG.equals(name)) {
                        links.put(name, CloudCenter.getInstance().acquireUrlByKind(
                                DecCst.Hyperlink.DECISION_HYPERLINK_CONFIG + "." + name, ""));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Nested classes are walked depth-first; a name met twice gives the same key, so the same
        // entry is written again.
        for (Class<?> nested : holder.getDeclaredClasses()) {
            collect(nested, links);
        }
    }
}
