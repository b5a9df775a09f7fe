/*
 * A single unit of personnel changes: it receives the personnel controller, applies its changes
 * through it and returns their sync result.
 */
package com.fr.decision.authority.controller.personnel;

import com.fr.decision.sync.result.SyncResultData;

/**
 * One batch of personnel changes, such as a user sync, run by PersonnelActionManager in a single
 * transaction.
 */
public interface PersonnelWork {

    SyncResultData work(PersonnelController controller) throws Exception;
}
