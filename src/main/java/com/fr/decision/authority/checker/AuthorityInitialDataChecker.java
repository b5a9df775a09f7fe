/*
 * Implementations receive the initialising ControllerSession and may let any Exception escape run.
 */
package com.fr.decision.authority.checker;

import com.fr.decision.authority.session.controller.ControllerSession;

/**
 * Writes or repairs the program's default authority data while AuthorityContext initialises, in
 * the same transaction as the root records.
 */
public interface AuthorityInitialDataChecker {

    void run(ControllerSession session) throws Exception;
}
