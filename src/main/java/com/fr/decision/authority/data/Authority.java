package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.stable.db.data.BaseDataRecord;

/**
 * An entry of the directory tree that permissions are set on. expandType says what kind of entry it is;
 * expandDataRecord holds the extra data of that kind (e.g. a home page), stored by its expander.
 */
public class Authority extends BaseAuthority {

    public Authority id(String id) {
        setId(id);
        return this;
    }

    private String displayName;

    private String parentId;

    private String fullPath = "";

    private String path;

    private String description;

    private DeviceType deviceType;

    private int expandType;

    private BaseDataRecord expandDataRecord;

    private long sortIndex;

    private String icon;

    private String mobileIcon;

    private String coverId;


    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Authority displayName(String displayName) {
        setDisplayName(displayName);
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Authority parentId(String parentId) {
        setParentId(parentId);
        return this;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public Authority fullPath(String fullPath) {
        setFullPath(fullPath);
        return this;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Authority path(String path) {
        setPath(path);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Authority description(String description) {
        setDescription(description);
        return this;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public Authority deviceType(DeviceType deviceType) {
        setDeviceType(deviceType);
        return this;
    }

    public int getExpandType() {
        return expandType;
    }

    public void setExpandType(int expandType) {
        this.expandType = expandType;
    }

    public Authority expandType(int expandType) {
        setExpandType(expandType);
        return this;
    }

    public BaseDataRecord getExpandDataRecord() {
        return expandDataRecord;
    }

    public void setExpandDataRecord(BaseDataRecord expandDataRecord) {
        this.expandDataRecord = expandDataRecord;
    }

    public Authority expandDataRecord(BaseDataRecord expandDataRecord) {
        setExpandDataRecord(expandDataRecord);
        return this;
    }

    public long getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(long sortIndex) {
        this.sortIndex = sortIndex;
    }

    public Authority sortIndex(long sortIndex) {
        setSortIndex(sortIndex);
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Authority icon(String icon) {
        setIcon(icon);
        return this;
    }

    public String getMobileIcon() {
        return mobileIcon;
    }

    public void setMobileIcon(String mobileIcon) {
        this.mobileIcon = mobileIcon;
    }

    public Authority mobileIcon(String mobileIcon) {
        setMobileIcon(mobileIcon);
        return this;
    }

    public String getCoverId() {
        return coverId;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public Authority coverId(String coverId) {
        setCoverId(coverId);
        return this;
    }
}
