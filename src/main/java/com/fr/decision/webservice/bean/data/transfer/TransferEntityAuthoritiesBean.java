/*
 * Groups one privilege detail with four lists of carriers that hold it: deposts, roles, users and
 * posts. The lists start empty so carriers can be added at once. The detail is set only by the
 * one-argument constructor and has no setter, so it stays null when the no-argument constructor is
 * used.
 */
package com.fr.decision.webservice.bean.data.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * One exported privilege of an entity and the carriers holding it.
 */
public class TransferEntityAuthoritiesBean {

    private TransferEntityAuthorityDetailBean privilegeDetail;
    /**
     * Each list is its own ArrayList; setters replace the reference, so passing null removes the
     * empty default.
     */
    private List<TransferEntityAuthorityCarrierBean> deposts = new ArrayList<TransferEntityAuthorityCarrierBean>();
    private List<TransferEntityAuthorityCarrierBean> roles = new ArrayList<TransferEntityAuthorityCarrierBean>();
    private List<TransferEntityAuthorityCarrierBean> users = new ArrayList<TransferEntityAuthorityCarrierBean>();
    private List<TransferEntityAuthorityCarrierBean> posts = new ArrayList<TransferEntityAuthorityCarrierBean>();

    /**
     * Leaves privilegeDetail null, and with no setter it stays null for this instance.
     */
    public TransferEntityAuthoritiesBean() {
    }

    public TransferEntityAuthoritiesBean(TransferEntityAuthorityDetailBean privilegeDetail) {
        this.privilegeDetail = privilegeDetail;
    }

    public TransferEntityAuthorityDetailBean getPrivilegeDetail() {
        return privilegeDetail;
    }

    public List<TransferEntityAuthorityCarrierBean> getDeposts() {
        return deposts;
    }

    public void setDeposts(List<TransferEntityAuthorityCarrierBean> deposts) {
        this.deposts = deposts;
    }

    public List<TransferEntityAuthorityCarrierBean> getRoles() {
        return roles;
    }

    public void setRoles(List<TransferEntityAuthorityCarrierBean> roles) {
        this.roles = roles;
    }

    public List<TransferEntityAuthorityCarrierBean> getUsers() {
        return users;
    }

    public void setUsers(List<TransferEntityAuthorityCarrierBean> users) {
        this.users = users;
    }

    public List<TransferEntityAuthorityCarrierBean> getPosts() {
        return posts;
    }

    public void setPosts(List<TransferEntityAuthorityCarrierBean> posts) {
        this.posts = posts;
    }
}
