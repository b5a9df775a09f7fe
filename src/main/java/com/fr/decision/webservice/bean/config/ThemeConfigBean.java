/*
 * Holds one theme's id, name, text and cover strings and an active flag.
 */
package com.fr.decision.webservice.bean.config;

/**
 * A theme a plugin offers, and whether it is the one in use.
 */
public class ThemeConfigBean {

    private String themeId;
    private String name;
    private String text;
    private String cover;
    /**
     * A primitive, so a theme built without setActive reads false; the bean does not stop several
     * themes in one list from being active.
     */
    private boolean active;

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
