/*
 * Singleton user source for manually created records; UserSource.createSourceCondition turns the
 * type returned here into a creationType restriction.
 */
package com.fr.decision.webservice.utils.user.source;

import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;

/**
 * Users, departments and posts created by hand.
 */
public class ManualUserType extends UserSource {

    /**
     * The only instance, because the constructor is private; compare sources against KEY.
     */
    public static final ManualUserType KEY = new ManualUserType();

    private ManualUserType() {
    }

    @Override
    public OperationType getOperationType() {
        return ManualOperationType.KEY;
    }
}
