/*
 * Defines one shared typed key for class values that cannot be created elsewhere.
 */
package com.fr.decision.db;

import com.fr.module.StableKey;

/**
 * Names the mutable under which activators add the entity classes the program's database maps.
 */
public class DecisionDBEntityKey implements StableKey<Class<?>> {

    public static final DecisionDBEntityKey Key = new DecisionDBEntityKey();

    private DecisionDBEntityKey() {
    }
}
