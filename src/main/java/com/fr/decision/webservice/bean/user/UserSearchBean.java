/*
 * Holds the paging and filter inputs of a user search, and PlatformUserSearchBean adds more
 * criteria. The defaults ask for the first page of 20 users, over no given department-posts, in
 * every enabled state.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.user.UserAvailableFilter;

/**
 * A page of a user search: page (from 1), count, keyword, the department-posts to search in and
 * the filters.
 */
public class UserSearchBean {

    private int page = 1;
    private int count = 20;
    private String keyword;
    /**
     * Both flags default to false unless set.
     */
    private boolean needTotal;
    private boolean contain;
    /**
     * The empty-array default keeps this field non-null until a setter passes null.
     */
    private String[] depPostIds = new String[0];
    /**
     * ALL yields a null restriction, so the default adds no enabled-state condition.
     */
    private UserAvailableFilter userAvailableFilter = UserAvailableFilter.ALL;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isNeedTotal() {
        return needTotal;
    }

    public void setNeedTotal(boolean needTotal) {
        this.needTotal = needTotal;
    }

    public boolean isContain() {
        return contain;
    }

    public void setContain(boolean contain) {
        this.contain = contain;
    }

    public String[] getDepPostIds() {
        return depPostIds;
    }

    public void setDepPostIds(String[] depPostIds) {
        this.depPostIds = depPostIds;
    }

    public UserAvailableFilter getUserAvailableFilter() {
        return userAvailableFilter;
    }

    public void setUserAvailableFilter(UserAvailableFilter userAvailableFilter) {
        this.userAvailableFilter = userAvailableFilter;
    }
}
