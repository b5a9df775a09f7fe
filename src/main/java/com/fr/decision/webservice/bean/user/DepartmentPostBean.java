/*
 * Holds one node of the department-post tree: id, text, parent id and parent text, tree flags,
 * creation type, parent names and privilege details. The six-argument constructor fills the
 * tree-linking fields. The four-argument one fills id, parent flag, text and parent names, leaving
 * the parent id and parent text null.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.bean.authority.PrivilegeDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the department-post tree: a department or a post, its parent and texts, its creation
 * type and its privileges.
 */
public class DepartmentPostBean {

    private String id;
    private String text;
    private String pId;
    private String pText;
    private boolean isParent;
    private boolean open;
    /**
     * Stays 0 until setCreationType runs; neither constructor sets it.
     */
    private int creationType;
    /**
     * Empty, not null, unless the four-argument constructor passes another list. There is no
     * setter, so that constructor is the only way to replace it.
     */
    private List<String> parentNames = new ArrayList<String>();
    /**
     * Empty, not null, until setPrivilegeDetailBeanList replaces it.
     */
    private List<PrivilegeDetailBean> privilegeDetailBeanList = new ArrayList<PrivilegeDetailBean>();

    public DepartmentPostBean() {
    }

    /**
     * The strings pId, pText and text must be passed in that order, with open between isParent and
     * pId. A swap of two strings still compiles.
     */
    public DepartmentPostBean(String id, boolean isParent, boolean open, String pId, String pText, String text) {
        this.id = id;
        this.isParent = isParent;
        this.open = open;
        this.pId = pId;
        this.pText = pText;
        this.text = text;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to it show through
     * getParentNames, and a null argument makes getParentNames return null.
     */
    public DepartmentPostBean(String id, boolean isParent, String text, List<String> parentNames) {
        this.id = id;
        this.isParent = isParent;
        this.text = text;
        this.parentNames = parentNames;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getpText() {
        return pText;
    }

    public void setpText(String pText) {
        this.pText = pText;
    }

    /**
     * Named getIsParent rather than isIsParent, as in FileNodeBean, so the bean property is
     * isParent.
     */
    public boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getCreationType() {
        return creationType;
    }

    public void setCreationType(int creationType) {
        this.creationType = creationType;
    }

    public List<String> getParentNames() {
        return parentNames;
    }

    public List<PrivilegeDetailBean> getPrivilegeDetailBeanList() {
        return privilegeDetailBeanList;
    }

    public void setPrivilegeDetailBeanList(List<PrivilegeDetailBean> privilegeDetailBeanList) {
        this.privilegeDetailBeanList = privilegeDetailBeanList;
    }
}
