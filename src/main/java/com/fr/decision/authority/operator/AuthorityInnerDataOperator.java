/*
 * A single callback that takes the transaction provider and the filled controller session; it may
 * throw any exception, and the caller decides what follows.
 */
package com.fr.decision.authority.operator;

import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.stable.db.transaction.TransactionProvider;

/**
 * Receives the authority database's transactions and DAOs at the end of AuthorityContext's init,
 * for code that works on the authority data directly.
 */
public interface AuthorityInnerDataOperator {

    void onRegisterDataOperator(TransactionProvider provider, ControllerSession session) throws Exception;
}
