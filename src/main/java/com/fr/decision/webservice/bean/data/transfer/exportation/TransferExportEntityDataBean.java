/*
 * Holds the fields every exported entry has, whatever its kind; kind-specific data travels in
 * TransferExportEntityDataExtraPropsBean instead.
 */
package com.fr.decision.webservice.bean.data.transfer.exportation;

/**
 * The common data of an exported entry: ids, name and name path, type, device type, path, order
 * and looks.
 */
public class TransferExportEntityDataBean {

    /**
     * id, parentId, name, entryType, deviceType, path and sortIndex have no setters, so in this
     * class only the seven-argument constructor sets them; the no-argument one leaves them null or
     * 0.
     */
    private String id;
    private String parentId;
    private String name;
    private int entryType;
    private int deviceType;
    private String path;
    private long sortIndex;
    /**
     * Name path from the root down to this entry, such as {"Reports","Sales"}; the homepage
     * builder exports and resolves entries by it.
     */
    private String[] fullName;
    /**
     * coverId, description, icon and mobileIcon are optional and set only through setters.
     */
    private String coverId;
    private String description;
    private String icon;
    private String mobileIcon;

    /**
     * The homepage builder's importPage uses this to build a bare lookup bean that sets only
     * fullName.
     */
    public TransferExportEntityDataBean() {
    }

    public TransferExportEntityDataBean(String id, String parentId, String name, int entryType, int deviceType, String path, long sortIndex) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.entryType = entryType;
        this.deviceType = deviceType;
        this.path = path;
        this.sortIndex = sortIndex;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public int getEntryType() {
        return entryType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getPath() {
        return path;
    }

    public long getSortIndex() {
        return sortIndex;
    }

    public String[] getFullName() {
        return fullName;
    }

    public void setFullName(String[] fullName) {
        this.fullName = fullName;
    }

    public String getCoverId() {
        return coverId;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMobileIcon() {
        return mobileIcon;
    }

    public void setMobileIcon(String mobileIcon) {
        this.mobileIcon = mobileIcon;
    }
}
