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

    public List<Map<String, Object>> getDepartmentPosts() {
        return departmentPosts;
    }

    public void setDepartmentPosts(List<Map<String, Object>> departmentPosts) {
        this.departmentPosts = departmentPosts;
    }

    public List<String> getCustomRoleNames() {
        return customRoleNames;
    }

    public void setCustomRoleNames(List<String> customRoleNames) {
        this.customRoleNames = customRoleNames;
    }
}
