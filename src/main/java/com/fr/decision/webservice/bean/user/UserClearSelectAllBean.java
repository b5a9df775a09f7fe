/*
 * Request for a bulk select or clear of users. The default empty array means no department-posts
 * are given unless the setter supplies some.
 */
package com.fr.decision.webservice.bean.user;

/**
 * Selects or clears all users matching a keyword in the given department-posts.
 */
public class UserClearSelectAllBean {

    private String keyword;
    private String[] depPostIds = new String[0];

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String[] getDepPostIds() {
        return depPostIds;
    }

    public void setDepPostIds(String[] depPostIds) {
        this.depPostIds = depPostIds;
    }
}
