/*
 * A callback that takes nothing and returns nothing, so it must reach whatever it needs on its
 * own.
 */
package com.fr.decision.authority.event;

/**
 * Work that needs the authority context: run once AuthorityContext has initialised.
 */
public interface AfterInitEvent {

    void run();
}
