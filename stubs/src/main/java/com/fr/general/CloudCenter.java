// Stand-in for the cloud centre: it is not reachable here, so no address is known.
package com.fr.general;

public class CloudCenter {

    private static final CloudCenter INSTANCE = new CloudCenter();

    private CloudCenter() {
    }

    public static CloudCenter getInstance() {
        return INSTANCE;
    }

    /**
     * No cloud address is known: always the given default.
     */
    public String acquireUrlByKind(String kind, String defaultValue) {
        return defaultValue;
    }
}
