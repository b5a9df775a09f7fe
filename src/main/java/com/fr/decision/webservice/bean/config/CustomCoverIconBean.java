/*
 * Holds two string lists, covers and icons, which are both null until set, so callers must check
 * before iterating.
 */
package com.fr.decision.webservice.bean.config;

import java.util.List;

/**
 * The ids of custom entry covers and icons.
 */
public class CustomCoverIconBean {

    private List<String> covers;
    private List<String> icons;

    public List<String> getCovers() {
        return covers;
    }

    public void setCovers(List<String> covers) {
        this.covers = covers;
    }

    public List<String> getIcons() {
        return icons;
    }

    public void setIcons(List<String> icons) {
        this.icons = icons;
    }
}
