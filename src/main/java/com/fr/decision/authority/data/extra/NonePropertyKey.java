/*
 * A single nameless key, returned by ExtraPropertyKey.fromKey for unknown names. Its private
 * constructor keeps it the only instance.
 */
package com.fr.decision.authority.data.extra;

/**
 * The key of no property; it has no name. Unknown names map to it.
 */
public class NonePropertyKey extends ExtraPropertyKey {

    public static final NonePropertyKey KEY = new NonePropertyKey();

    private NonePropertyKey() {
        super(null);
    }
}
