/*
 * A plain data holder for one directory entry. Each field has a getter and a fluent setter that
 * returns this, so an entry can be built in one chain. Most fields also have a void setter, but
 * expandType and expandDataRecord can be set only through their fluent setters. The class checks
 * nothing and derives nothing: parentId, fullPath and path are each stored exactly as given.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.stable.db.data.BaseDataRecord;

/**
 * An entry of the directory tree that permissions are set on. expandType says what kind of entry it is;
 * expandDataRecord holds the extra data of that kind (e.g. a home page), stored by its expander.
 */
public class Authority extends BaseAuthority {

    private String displayName;

    /**
     * The id of the entry above this one in the directory tree.
     */
    private String parentId;

    /**
     * The only field given a starting value, so a new entry reads a non-null fullPath until
     * something sets it.
     */
    private String fullPath = "";

    private String path;

    private String description;

    private DeviceType deviceType;

    /**
     * Chooses the expander that stores expandDataRecord. It must equal that expander's
     * getExpandType; for example, 2 sends the data through HomePageExpander.
     */
    private int expandType;

    /**
     * Declared with the base type. At run time it holds the record class of the expander that
     * matches expandType, such as a HomePageExpandRecord when expandType is 2.
     */
    private BaseDataRecord expandDataRecord;

    /**
     * A primitive long, so it reads 0 until it is set.
     */
    private long sortIndex;

    private String icon;

    private String mobileIcon;

    private String coverId;

    public Authority id(String id) {
        setId(id);
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Authority displayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Authority parentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public Authority fullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Authority path(String path) {
        this.path = path;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Authority description(String description) {
        this.description = description;
        return this;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public Authority deviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public int getExpandType() {
        return expandType;
    }

    /**
     * There is no void setter for expandType, so this fluent method is the only way to change it.
     */
    public Authority expandType(int expandType) {
        this.expandType = expandType;
        return this;
    }

    public BaseDataRecord getExpandDataRecord() {
        return expandDataRecord;
    }

    /**
     * Nothing here checks that the record's class matches expandType, so the caller must keep the
     * two consistent.
     */
    public Authority expandDataRecord(BaseDataRecord expandDataRecord) {
        this.expandDataRecord = expandDataRecord;
        return this;
    }

    public long getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(long sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Authority sortIndex(long sortIndex) {
        this.sortIndex = sortIndex;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Authority icon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getMobileIcon() {
        return mobileIcon;
    }

    public void setMobileIcon(String mobileIcon) {
        this.mobileIcon = mobileIcon;
    }

    public Authority mobileIcon(String mobileIcon) {
        this.mobileIcon = mobileIcon;
        return this;
    }

    public String getCoverId() {
        return coverId;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public Authority coverId(String coverId) {
        this.coverId = coverId;
        return this;
    }
}
