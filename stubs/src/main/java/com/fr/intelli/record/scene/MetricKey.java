// Replacement for the framework's audit record key: the record classes the program submits.
package com.fr.intelli.record.scene;

import com.fr.module.StableKey;

public class MetricKey {

    public static final StableKey<Class<?>> KEY = new StableKey<Class<?>>() {
    };

    private MetricKey() {
    }
}
