/*
 * Builds the two halves of a ranked user search by adding restrictions to a caller's query
 * condition: one for exact matches on user name or real name, and one for partial matches that
 * leaves those out.
 */
package com.fr.decision.webservice.utils;

import com.fr.stable.StringUtils;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * Splits a user search into the users whose user name or real name is the keyword itself and
 * the other users whose names hold it, so exact matches can be listed first.
 */
public class UserQueryUtils {

    private UserQueryUtils() {
    }

    public static QueryCondition getUserConditionOnlyPerfectMatch(String keyword, QueryCondition condition) {
        // There is no empty-keyword guard here, unlike the excluding variant below.
        return condition.addRestriction(RestrictionFactory.or(
                RestrictionFactory.eq("userName", keyword), RestrictionFactory.eq("realName", keyword)));
    }

    /**
     * An empty keyword leaves the condition as it is.
     */
    public static QueryCondition getUserConditionExcludedPerfectMatch(String keyword, QueryCondition condition) {
        if (StringUtils.isEmpty(keyword)) {
            return condition;
        }
        // Example with keyword li: a user named li, or with real name li, is left to the exact
        // query, while lisa matches like and passes. The eq-null branch keeps users whose real
        // name is null.
        return condition
                .addRestriction(RestrictionFactory.or(RestrictionFactory.like("userName", keyword), RestrictionFactory.like("realName", keyword)))
                .addRestriction(RestrictionFactory.neq("userName", keyword))
                .addRestriction(RestrictionFactory.or(RestrictionFactory.neq("realName", keyword), RestrictionFactory.eq("realName", null)));
    }
}
