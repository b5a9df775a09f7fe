/*
 * Keeps a static registry of directory expansion types keyed by the integer each reports through
 * toInteger, so a value stored in the directory configuration can be turned back into the type
 * that sets a parent node's open state. Types must be registered before fromInteger is asked for
 * their value. After reset every lookup yields DefaultExpansionType.KEY until types are registered
 * again.
 */
package com.fr.decision.webservice.v10.entry.expansion;

import com.fr.decision.config.DirectoryConfig;
import com.fr.decision.webservice.bean.entry.DirectoryExpansionBean;
import com.fr.decision.webservice.bean.entry.EntryBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How the directory tree opens, by the value DirectoryConfig stores.
 */
public abstract class BaseExpansionType {

    /**
     * ConcurrentHashMap lets registration and lookup run on different threads without extra
     * locking.
     */
    private static final Map<Integer, BaseExpansionType> TYPES = new ConcurrentHashMap<Integer, BaseExpansionType>();

    public static void registerExpansionType(BaseExpansionType type) {
        // A later type reporting the same integer replaces the earlier one.
        TYPES.put(type.toInteger(), type);
    }

    public static void reset() {
        TYPES.clear();
    }

    /**
     * An unregistered value gets the default (closed) type, whose check then refuses that value.
     */
    public static BaseExpansionType fromInteger(int value) {
        BaseExpansionType type = TYPES.get(value);
        return type == null ? DefaultExpansionType.KEY : type;
    }

    public abstract int toInteger();

    /**
     * Sets the shown state of one parent node.
     */
    public abstract void handleExpansion(EntryBean entryBean, DirectoryConfig config);

    /**
     * The locale key of this type's name in the log.
     */
    public abstract String logDetailKey();

    /**
     * Whether the bean asks for this type.
     */
    public boolean checkExpansion(DirectoryExpansionBean bean) {
        // A null bean never matches; a bean holding 0 matches DefaultExpansionType, for example.
        return bean != null && bean.getValue() == toInteger();
    }
}
