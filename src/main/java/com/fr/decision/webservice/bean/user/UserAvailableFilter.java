/*
 * Maps an integer to one of three enabled-state filters, each of which builds its own restriction
 * on the "enable" field.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * Which users a listing shows by their enabled state.
 */
public enum UserAvailableFilter {
    ALL(-1) {
        @Override
        public Restriction generateRestriction() {
            // No restriction, so both enabled and disabled users match.
            return null;
        }
    },
    ENABLE(1) {
        @Override
        public Restriction generateRestriction() {
            return RestrictionFactory.eq("enable", true);
        }
    },
    DISABLE(0) {
        @Override
        public Restriction generateRestriction() {
            return RestrictionFactory.eq("enable", false);
        }
    };

    private final int value;

    UserAvailableFilter(int value) {
        this.value = value;
    }

    /**
     * The restriction on users, or null for no restriction.
     */
    public abstract Restriction generateRestriction();

    /**
     * 1 enabled, 0 disabled; anything else, or null, all users.
     */
    public static UserAvailableFilter parse(Integer value) {
        for (UserAvailableFilter filter : values()) {
            // The null check comes first, so a null value skips unboxing and falls through to ALL.
            // For example, parse(0) gives DISABLE, parse(-1) finds ALL inside the loop, and
            // parse(7) reaches the default.
            if (value != null && filter.value == value) {
                return filter;
            }
        }
        return ALL;
    }
}
