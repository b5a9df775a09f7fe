/*
 * Adds a path to EntryBean; LinkBuilder copies it from the authority record's path.
 */
package com.fr.decision.webservice.bean.entry;

/**
 * A link entry: its address.
 */
public class LinkBean extends EntryBean {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
