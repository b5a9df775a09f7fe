/*
 * Holds one directory-tree node for the pages: ids linking it to its parent, display text and
 * description, tree widget flags, entry type, sort index, device types, images and parent names.
 * EntryBeanBuilder.build fills most fields from an authority record. parentDeviceType,
 * fullParentName, parentNames and open are left to other callers, and only DirectoryBuilder sets
 * isParent.
 */
package com.fr.decision.webservice.bean.entry;

/**
 * A node of the directory tree (a directory, a file, a link or a home page), as the pages show it.
 */
public class EntryBean {

    private String id;
    /**
     * The parent node's id; together with id, this is how the tree links nodes.
     */
    private String pId;
    private String text;
    private String description;
    /**
     * The getter is isIsParent and the setter setIsParent, so the JavaBean property is isParent
     * rather than parent.
     */
    private boolean isParent;
    private boolean open;
    /**
     * Copied by EntryBeanBuilder.build from the authority's expand type. Per the builders, that is
     * 1 for a file, 2 for a home page, 3 for a directory and 5 for a link.
     */
    private int entryType;
    /**
     * Copied from the authority record as a long.
     */
    private long sortIndex;
    /**
     * Set to 0 when the authority has no device type, and otherwise to that type's toInteger
     * value.
     */
    private int deviceType;
    private int parentDeviceType;
    private String cover;
    private String icon;
    private String mobileNodeIcon;
    private String fullParentName;
    /**
     * Starts as an empty array, so it is never null unless setParentNames passes null.
     */
    private String[] parentNames = new String[0];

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isIsParent() {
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

    public int getEntryType() {
        return entryType;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    public long getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(long sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getParentDeviceType() {
        return parentDeviceType;
    }

    public void setParentDeviceType(int parentDeviceType) {
        this.parentDeviceType = parentDeviceType;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMobileNodeIcon() {
        return mobileNodeIcon;
    }

    public void setMobileNodeIcon(String mobileNodeIcon) {
        this.mobileNodeIcon = mobileNodeIcon;
    }

    public String getFullParentName() {
        return fullParentName;
    }

    /**
     * Unlike the setters, this returns the bean so the call can be chained. Because it is not
     * named setFullParentName, it is not a JavaBean setter for fullParentName.
     */
    public EntryBean fullParentName(String fullParentName) {
        this.fullParentName = fullParentName;
        return this;
    }

    public String[] getParentNames() {
        return parentNames;
    }

    public void setParentNames(String[] parentNames) {
        this.parentNames = parentNames;
    }
}
