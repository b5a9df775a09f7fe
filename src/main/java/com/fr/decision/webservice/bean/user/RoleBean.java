/*
 * Read-only view of a role: the four-argument constructor sets the fields once and they are only
 * read afterwards.
 */
package com.fr.decision.webservice.bean.user;

/**
 * A custom role as the API shows it.
 */
public class RoleBean {

    private String id;
    private String text;
    private String description;
    private int creationType;

    /**
     * Leaves the strings null and creationType 0; since there are no setters, such a bean stays
     * empty.
     */
    public RoleBean() {
    }

    public RoleBean(String id, String text, String description, int creationType) {
        this.id = id;
        this.text = text;
        this.description = description;
        this.creationType = creationType;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public int getCreationType() {
        return creationType;
    }
}
