/*
 * Holds a user's fields as plain mutable properties used both for input and for display. The
 * constructors fill only subsets and leave the rest null, false or 0, and UserAdditionBean builds
 * on the six-argument constructor.
 */
package com.fr.decision.webservice.bean.user;

/**
 * A user as the user management pages send and show it.
 */
public class UserBean {

    private String id;
    private String username;
    private String realName;
    /**
     * Null unless set through setPassword, because neither constructor fills it.
     */
    private String password;
    private String email;
    private String mobile;
    private boolean enable;
    private int creationType;
    /**
     * Null by default rather than an empty array, unlike the array fields of the other beans in
     * this package.
     */
    private String[] roleIds;
    private String departmentPostId;
    private String language;
    /**
     * Defaults to false, so a user reads as unable to change its password unless this is set.
     */
    private boolean passwordChangeable;

    public UserBean() {
    }

    /**
     * Fills the identity, enabled state and creation type, and leaves email, mobile, password,
     * role ids, department-post, language and passwordChangeable unset.
     */
    public UserBean(String id, String realName, String username, boolean enable, int creationType) {
        this.id = id;
        this.realName = realName;
        this.username = username;
        this.enable = enable;
        this.creationType = creationType;
    }

    /**
     * Takes its arguments in a different order from the five-argument constructor. Four of them
     * are Strings, so swapped arguments still compile and callers must match this exact order.
     * creationType stays 0.
     */
    public UserBean(String email, boolean enable, String mobile, String realName, String username, String id) {
        this.email = email;
        this.enable = enable;
        this.mobile = mobile;
        this.realName = realName;
        this.username = username;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getCreationType() {
        return creationType;
    }

    public void setCreationType(int creationType) {
        this.creationType = creationType;
    }

    public String[] getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(String[] roleIds) {
        this.roleIds = roleIds;
    }

    public String getDepartmentPostId() {
        return departmentPostId;
    }

    public void setDepartmentPostId(String departmentPostId) {
        this.departmentPostId = departmentPostId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isPasswordChangeable() {
        return passwordChangeable;
    }

    public void setPasswordChangeable(boolean passwordChangeable) {
        this.passwordChangeable = passwordChangeable;
    }
}
