/*
 * Adds a path to EntryBean; FileBuilder copies it from the authority record's path.
 */
package com.fr.decision.webservice.bean.entry;

/**
 * A file (template) entry.
 */
public class FileBean extends EntryBean {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
