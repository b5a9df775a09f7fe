// Replacement for the framework's configuration registry: knows the configurations created so far.
package com.fr.config;

import java.util.ArrayList;
import java.util.List;

public class ConfigContext {

    private static final List<Configuration> LOADED = new ArrayList<Configuration>();

    private ConfigContext() {
    }

    static synchronized void loaded(Configuration configuration) {
        LOADED.add(configuration);
    }

    /**
     * The configurations created so far whose class carries {@link Visualization}, in creation order.
     */
    public static synchronized Configuration[] getLoadedVisualizationConfiguration() {
        List<Configuration> result = new ArrayList<Configuration>();
        for (Configuration configuration : LOADED) {
            if (configuration.getClass().isAnnotationPresent(Visualization.class)) {
                result.add(configuration);
            }
        }
        return result.toArray(new Configuration[0]);
    }
}
