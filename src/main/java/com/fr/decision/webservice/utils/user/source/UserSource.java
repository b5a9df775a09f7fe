/*
 * Base of the user sources: each subclass supplies an operation type, and the shared methods build
 * on it. createSourceCondition filters queries by that type, and getPasswordValidator gives every
 * source the factory's default validator unless a subclass overrides it.
 */
package com.fr.decision.webservice.utils.user.source;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.privilege.encrpt.PasswordValidator;
import com.fr.decision.privilege.encrpt.PasswordValidatorFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * Where users, departments and posts come from: the records of one creation type.
 */
public abstract class UserSource {

    public abstract OperationType getOperationType();

    public PasswordValidator getPasswordValidator() {
        // Looked up from the factory on each call rather than cached, so a changed default takes
        // effect at once.
        return PasswordValidatorFactory.getInstance().getDefaultValidator();
    }

    /**
     * Limits the condition (null: a new one) to the records of this source.
     */
    public QueryCondition createSourceCondition(QueryCondition condition) {
        // The given condition is changed in place and returned; it is not copied.
        QueryCondition result = condition == null ? QueryFactory.create() : condition;
        // For ManualUserType this adds creationType equal to ManualOperationType.KEY, for
        // SyncUserType equal to SyncOperationType.KEY.
        return result.addRestriction(RestrictionFactory.eq("creationType", getOperationType()));
    }
}
