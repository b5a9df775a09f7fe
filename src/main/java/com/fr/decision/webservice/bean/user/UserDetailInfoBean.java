/*
 * Gathers what a user detail view shows, and every field starts null until set. The
 * department-post list is stored untyped so that callers can read its maps with whichever value
 * type they need.
 */
package com.fr.decision.webservice.bean.user;

import java.util.List;
import java.util.Map;

/**
 * A user's display name, departments, posts and custom roles.
 */
public class UserDetailInfoBean {

    private String displayName;
    private List<String> departmentNames;
    private List<String> postNames;
    private List<Map<String, Object>> departmentPosts;
    private List<String> customRoleNames;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getDepartmentNames() {
        return departmentNames;
    }

    public void setDepartmentNames(List<String> departmentNames) {
        this.departmentNames = departmentNames;
    }

    public List<String> getPostNames() {
        return postNames;
    }

    public void setPostNames(List<String> postNames) {
        this.postNames = postNames;
    }

    /**
     * Each map holds "departments" (the department path) and "jobTitle" (the post name), read
     * with the value type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public <V> List<Map<String, V>> getDepartmentPosts() {
        // The double cast is unchecked, so no value is converted or verified. Choosing a V that
        // does not match the stored values fails with a ClassCastException only where a value is
        // actually used.
        return (List<Map<String, V>>) (List<?>) departmentPosts;
    }

    @SuppressWarnings("unchecked")
    public void setDepartmentPosts(List<? extends Map<String, ?>> departmentPosts) {
        // Keeps the same list object rather than a copy, so later changes to the caller's list
        // show through getDepartmentPosts.
        this.departmentPosts = (List<Map<String, Object>>) (List<?>) departmentPosts;
    }

    public List<String> getCustomRoleNames() {
        return customRoleNames;
    }

    public void setCustomRoleNames(List<String> customRoleNames) {
        this.customRoleNames = customRoleNames;
    }
}
