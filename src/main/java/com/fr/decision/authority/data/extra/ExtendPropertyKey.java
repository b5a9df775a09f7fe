/*
 * Adds a parent to an extra property key. The parent is fixed in the constructor and returned by
 * getRealParent, which subclasses may override.
 */
package com.fr.decision.authority.data.extra;

/**
 * A key that extends a parent key; its name starts with the parent's name.
 */
public class ExtendPropertyKey extends ExtraPropertyKey {

    private final ExtraPropertyKey parent;

    protected ExtendPropertyKey(String key, ExtraPropertyKey parent) {
        super(key);
        this.parent = parent;
    }

    public ExtraPropertyKey getRealParent() {
        return parent;
    }
}
