// Replacement for the framework's activator tools. With no plugins installed a sandboxed collection is the collection itself.
package com.fr.module.tool;

import java.util.List;

public final class ActivatorToolBox {

    private ActivatorToolBox() {
    }

    public static <T> T sandbox(T collection) {
        return collection;
    }

    public static <T> List<T> sandbox(List<T> list, T[] type) {
        return list;
    }
}
