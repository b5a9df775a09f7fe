/*
 * A tree node for one path, holding its id, parent id, path, display text and whether it has
 * children. The five-argument constructor fills all of these at once; the no-argument one leaves
 * them null and false for the setters.
 */
package com.fr.decision.webservice.bean.entry;

/**
 * A file or folder below a base path, as a tree node.
 */
public class FileNodeBean {

    private String id;
    private String pId;
    private String path;
    private String text;
    private boolean isParent;

    public FileNodeBean() {
    }

    /**
     * The argument order puts isParent first and text last, unlike the field order. The four
     * string arguments are all String, so a swap still compiles.
     */
    public FileNodeBean(boolean isParent, String id, String pId, String path, String text) {
        this.isParent = isParent;
        this.id = id;
        this.pId = pId;
        this.path = path;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Named getIsParent rather than isIsParent, so the bean property is isParent, as in EntryBean.
     */
    public boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }
}
