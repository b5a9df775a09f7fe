/*
 * Maps rows of fine_soft_data, each storing a deletedId, a deletedName and a SoftRoleType that
 * SoftRoleTypeConverter converts to and from a column value. All three columns are non-null. The
 * unique constraint allows at most one row per deletedId and type pair, so the same deletedId may
 * appear once for each type. Plain accessors serve the persistence layer, and same-named fluent
 * methods return this for chained construction.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.base.converter.SoftRoleTypeConverter;
import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * This constraint names its columns with string literals rather than COLUMN_DELETED_ID and
 * COLUMN_TYPE, so renaming those constants also requires editing this list.
 */
@Entity
@Table(name = "fine_soft_data",uniqueConstraints = {
        @UniqueConstraint(columnNames = {"deletedId", "type"})
})
public class SoftDataEntity extends BaseEntity{

    @Column(name = COLUMN_DELETED_ID, nullable = false)
    private String deletedId = null;

    @Column(name = COLUMN_DELETED_NAME, nullable = false)
    private String deletedName = null;

    @Column(name = COLUMN_TYPE, nullable = false)
    @Convert(converter = SoftRoleTypeConverter.class)
    private SoftRoleType type = null;

    // These are compile-time constant strings, so the field annotations above can use them even
    // though they are declared later.
    public static final String COLUMN_DELETED_ID = "deletedId";

    public static final String COLUMN_DELETED_NAME = "deletedName";

    public static final String COLUMN_TYPE = "type";

    public String getDeletedId() {
        return deletedId;
    }

    public void setDeletedId(String deletedId) {
        this.deletedId = deletedId;
    }

    public String getDeletedName() {
        return deletedName;
    }

    public void setDeletedName(String deletedName) {
        this.deletedName = deletedName;
    }

    public void setType(SoftRoleType roleType) {
        this.type = roleType;
    }

    public SoftRoleType getType() {
        return type;
    }

    public SoftDataEntity id(String id) {
        setId(id);
        return this;
    }

    public SoftDataEntity deletedId(String deletedId) {
        this.deletedId = deletedId;
        return this;
    }

    public SoftDataEntity deletedName(String deletedName) {
        this.deletedName = deletedName;
        return this;
    }

    public SoftDataEntity type(SoftRoleType type) {
        setType(type);
        return this;
    }
}
