// Replacement for the framework's worker that takes its targets at construction.
package com.fr.transaction;

import com.fr.config.Configuration;

public abstract class WorkerAdaptor implements Worker {

    private final Class<? extends Configuration>[] targets;

    @SafeVarargs
    public WorkerAdaptor(Class<? extends Configuration>... targets) {
        this.targets = targets;
    }

    @Override
    public Class<? extends Configuration>[] targets() {
        return targets;
    }
}
