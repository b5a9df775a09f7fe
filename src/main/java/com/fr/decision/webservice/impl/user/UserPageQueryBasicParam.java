/*
 * Holds one user-list request's paging and search values and turns them into a query. apply adds
 * the keyword restriction, a default userAlias sort and the skip/count window to a given or fresh
 * condition. Paging is on only when both page and count are positive, and the keyword-only
 * constructor gives an unpaged search.
 */
package com.fr.decision.webservice.impl.user;

import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * The page (counted from 1; 0 or less: all rows) and the keyword of a user list. The keyword is
 * looked for in the user name and real name, or in the given attribute (mobile, email) alone.
 */
public class UserPageQueryBasicParam {

    private final int page;
    private final int count;
    private final String keyword;
    private final String attribute;

    public UserPageQueryBasicParam(int page, int count, String keyword, String attribute) {
        this.page = page;
        this.count = count;
        this.keyword = keyword;
        this.attribute = attribute;
    }

    public UserPageQueryBasicParam(int page, int count, String keyword) {
        this(page, count, keyword, StringUtils.EMPTY);
    }

    public UserPageQueryBasicParam(String keyword) {
        this(0, 0, keyword);
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isPaged() {
        // Both values must be positive; for example, page 3 with count 0 is unpaged.
        return page > 0 && count > 0;
    }

    public int getSkip() {
        // Page 3 with 20 rows per page skips (3 - 1) * 20 = 40 rows; an unpaged query skips 0.
        return isPaged() ? (page - 1) * count : 0;
    }

    public int getCount() {
        return count;
    }

    /**
     * Adds the keyword and the page to the condition (null: a new one), sorted by user alias
     * when it has no sort.
     */
    public QueryCondition apply(QueryCondition condition) {
        // A passed condition is changed in place and returned, not copied.
        QueryCondition result = condition == null ? QueryFactory.create() : condition;
        Restriction keywordRestriction = keywordRestriction();
        if (keywordRestriction != null) {
            result.addRestriction(keywordRestriction);
        }
        // An existing sort is kept, so the caller's order wins over userAlias.
        if (result.getSortList().isEmpty()) {
            result.addSort("userAlias");
        }
        // Unpaged queries get no skip or count, so every matching row comes back.
        if (isPaged()) {
            result.skip(getSkip()).count(count);
        }
        return result;
    }

    public Restriction keywordRestriction() {
        // A null or empty keyword adds no restriction.
        if (StringUtils.isEmpty(keyword)) {
            return null;
        }
        // A non-empty attribute searches that field alone and skips both name fields.
        if (StringUtils.isNotEmpty(attribute)) {
            return RestrictionFactory.like(attribute, keyword);
        }
        return RestrictionFactory.or(RestrictionFactory.like("userName", keyword), RestrictionFactory.like("realName", keyword));
    }
}
