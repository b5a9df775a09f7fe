/*
 * Maps one row of the fine_authority_object table, one node in a tree of authority objects. A node
 * points at its parent by parentId and also stores fullPath; both columns are indexed, so they can
 * be queried directly. expandType and expandId tie the node to its expand record. Every setter,
 * plain or fluent, only writes its field, so keeping parentId and fullPath consistent is up to the
 * caller.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.decision.authority.base.converter.DeviceTypeConverter;
import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * @Description:权限对象. An entry of the directory tree; expandType says what kind, expandId points at its
 * expand record. fullPath holds the ancestor ids from the top down, joined by "-_-".
 */
@Entity
@Table(name = "fine_authority_object", indexes = {
        @Index(columnList = AuthorityObjectEntity.COLUMN_PARENT_ID),
        @Index(columnList = AuthorityObjectEntity.COLUMN_FULL_PATH)
})
public class AuthorityObjectEntity extends BaseEntity {

    // These constants are used both as column names and in the index annotations, so renaming one
    // changes the schema.
    public static final String COLUMN_DISPLAY_NAME = "displayName";
    public static final String COLUMN_PARENT_ID = "parentId";
    public static final String COLUMN_FULL_PATH = "fullPath";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_DEVICE_TYPE = "deviceType";
    public static final String COLUMN_EXPAND_TYPE = "expandType";
    public static final String COLUMN_EXPAND_ID = "expandId";
    public static final String COLUMN_SORT_INDEX = "sortIndex";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_MOBILE_ICON = "mobileIcon";
    public static final String COLUMN_COVER_ID = "coverId";

    @Column(name = COLUMN_DISPLAY_NAME)
    private String displayName = null;

    // Nullable. Nothing here checks that it names an existing row.
    @Column(name = COLUMN_PARENT_ID)
    private String parentId = null;

    // Holds up to 4000 characters and starts as "" rather than null. For example, ancestors A then
    // B give "A-_-B". If ids were 32 characters, about 114 ancestors would fit, since 114 × 32
    // plus 113 × 3 is 3987.
    @Column(name = COLUMN_FULL_PATH, length = 4000)
    private String fullPath = "";

    // Holds up to 1000 characters. It is stored apart from fullPath, and nothing here derives one
    // from the other.
    @Column(name = COLUMN_PATH, length = 1000)
    private String path = null;

    // Holds up to 1000 characters and is nullable.
    @Column(name = COLUMN_DESCRIPTION, length = 1000)
    private String description = null;

    // DeviceTypeConverter turns it to and from its stored form. It stays null unless set.
    @Column(name = COLUMN_DEVICE_TYPE)
    @Convert(converter = DeviceTypeConverter.class)
    private DeviceType deviceType = null;

    // A primitive int defaulting to 0. Unlike most fields, it has no plain setter, only the fluent
    // expandType.
    @Column(name = COLUMN_EXPAND_TYPE)
    private int expandType = 0;

    // Read together with expandType. Nothing here checks that the expand record exists.
    @Column(name = COLUMN_EXPAND_ID)
    private String expandId = null;

    // Defaults to 0, so nodes that were never given an index all share the same value.
    @Column(name = COLUMN_SORT_INDEX)
    private long sortIndex = 0;

    // icon and mobileIcon are separate nullable columns, so a node can have one without the other.
    @Column(name = COLUMN_ICON)
    private String icon = null;

    @Column(name = COLUMN_MOBILE_ICON)
    private String mobileIcon = null;

    // Nullable; it stays null unless set.
    @Column(name = COLUMN_COVER_ID)
    private String coverId = null;

    public AuthorityObjectEntity id(String id) {
        setId(id);
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public AuthorityObjectEntity displayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public AuthorityObjectEntity parentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public AuthorityObjectEntity fullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public AuthorityObjectEntity path(String path) {
        this.path = path;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AuthorityObjectEntity description(String description) {
        this.description = description;
        return this;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public AuthorityObjectEntity deviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public int getExpandType() {
        return expandType;
    }

    public AuthorityObjectEntity expandType(int expandType) {
        this.expandType = expandType;
        return this;
    }

    public String getExpandId() {
        return expandId;
    }

    public void setExpandId(String expandId) {
        this.expandId = expandId;
    }

    public AuthorityObjectEntity expandId(String expandId) {
        this.expandId = expandId;
        return this;
    }

    public long getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(long sortIndex) {
        this.sortIndex = sortIndex;
    }

    public AuthorityObjectEntity sortIndex(long sortIndex) {
        this.sortIndex = sortIndex;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public AuthorityObjectEntity icon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getMobileIcon() {
        return mobileIcon;
    }

    public void setMobileIcon(String mobileIcon) {
        this.mobileIcon = mobileIcon;
    }

    public AuthorityObjectEntity mobileIcon(String mobileIcon) {
        this.mobileIcon = mobileIcon;
        return this;
    }

    public String getCoverId() {
        return coverId;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public AuthorityObjectEntity coverId(String coverId) {
        this.coverId = coverId;
        return this;
    }
}
