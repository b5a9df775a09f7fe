/*
 * Singleton user source for synchronised records; UserSource matches their creationType against
 * the sync operation type returned here.
 */
package com.fr.decision.webservice.utils.user.source;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;

/**
 * Users, departments and posts brought in by user sync.
 */
public class SyncUserType extends UserSource {

    /**
     * The only instance, because the constructor is private; use KEY wherever a sync source is
     * expected.
     */
    public static final SyncUserType KEY = new SyncUserType();

    private SyncUserType() {
    }

    @Override
    public OperationType getOperationType() {
        return SyncOperationType.KEY;
    }
}
