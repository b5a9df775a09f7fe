// Replacement for the framework's configuration base: a singleton whose values are held in memory.
package com.fr.config;

public abstract class Configuration {

    protected Configuration() {
        ConfigContext.loaded(this);
    }
}
