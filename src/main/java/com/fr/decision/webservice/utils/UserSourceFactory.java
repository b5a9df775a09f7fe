/*
 * Registry of user sources keyed by creation type, held in static state. Registration and reset
 * change the map, while lookups and the condition that limits queries to registered creation types
 * read it, each inside a synchronized method. checkSource blocks binding records that come from
 * different sources.
 */
package com.fr.decision.webservice.utils;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.data.BaseUserDataRecord;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.User;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.utils.user.source.UserSource;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registered user sources, by creation type. Records of a creation type no source serves
 * are not valid.
 */
public class UserSourceFactory {

    /**
     * LinkedHashMap keeps the registration order, which the creationType in-list follows; there is
     * one source per type, so registering a second source for a type replaces the first.
     */
    private static final Map<OperationType, UserSource> SOURCES = new LinkedHashMap<OperationType, UserSource>();
    private static final UserSourceFactory INSTANCE = new UserSourceFactory();

    public static UserSourceFactory getInstance() {
        return INSTANCE;
    }

    public static synchronized void registerUserSource(UserSource source) {
        SOURCES.put(source.getOperationType(), source);
    }

    /**
     * After a reset, every getUserSource call throws and the valid-user condition is built with an
     * empty list until sources are registered again.
     */
    public static synchronized void reset() {
        SOURCES.clear();
    }

    /**
     * @throws IllegalArgumentException when no source serves the creation type
     */
    public synchronized UserSource getUserSource(OperationType type) {
        UserSource source = SOURCES.get(type);
        if (source == null) {
            // A null type is reported as null in the message instead of being dereferenced.
            throw new IllegalArgumentException("no user source for creation type " + (type == null ? null : type.toInteger()));
        }
        return source;
    }

    /**
     * The same lookup with the user's creation type, so it throws for users whose source is not
     * registered.
     */
    public UserSource getUserSource(User user) {
        return getUserSource(user.getCreationType());
    }

    /**
     * Limits the condition (null: a new one) to the records of the registered sources.
     */
    public synchronized QueryCondition createValidUserCondition(QueryCondition condition) {
        QueryCondition result = condition == null ? QueryFactory.create() : condition;
        // The key set is copied into a new list, so later registrations do not alter a condition
        // that is already built.
        return result.addRestriction(RestrictionFactory.in("creationType", new ArrayList<OperationType>(SOURCES.keySet())));
    }

    /**
     * Users, departments and posts may be bound together (a user to a department post, a
     * department to its parent, a post to a department) only when they come from the same
     * source, so hand-made records stay out of the synced structure. Custom roles take members
     * of any source; a missing record passes.
     *
     * @throws NoPrivilegeException when the sources differ
     */
    public void checkSource(BaseUserDataRecord record, BaseUserDataRecord target) {
        // A null on either side, or a custom role on either side, skips the check.
        if (record == null || target == null || record instanceof CustomRole || target instanceof CustomRole) {
            return;
        }
        // Example: binding a user of one source to a department post of another source throws,
        // whatever the ids are.
        if (record.getCreationType() != target.getCreationType()) {
            throw new NoPrivilegeException("Records of different user sources cannot be bound together");
        }
    }
}
