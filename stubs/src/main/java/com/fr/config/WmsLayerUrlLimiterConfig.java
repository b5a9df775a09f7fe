// Replacement for the framework's daily call limit of the WMS layer request, held in memory.
package com.fr.config;

public class WmsLayerUrlLimiterConfig extends Configuration {

    private static final WmsLayerUrlLimiterConfig INSTANCE = new WmsLayerUrlLimiterConfig();

    private volatile int wmsLimiter = 1000;

    private WmsLayerUrlLimiterConfig() {
    }

    public static WmsLayerUrlLimiterConfig getInstance() {
        return INSTANCE;
    }

    public int getWmsLimiter() {
        return wmsLimiter;
    }
}
