/*
 * Maps one row of fine_extra_property for JPA: a name and value pair attached to another record
 * through relatedId, with an ExtraPropertyType giving the kind of that record. Only relatedId and
 * name are indexed, so queries by type or value alone have no index to use. EntityConvertUtil
 * carries all four fields and the id to and from ExtraProperty.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.converter.ExtraPropertyTypeConverter;
import com.fr.decision.authority.base.extra.type.ExtraPropertyType;
import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * @Description:扩展属性. A named value attached to another row (relatedId) of the given type.
 */
@Entity
@Table(name = "fine_extra_property", indexes = {
        @Index(columnList = ExtraPropertyEntity.COLUMN_RELATED_ID),
        @Index(columnList = ExtraPropertyEntity.COLUMN_NAME)
})
public class ExtraPropertyEntity extends BaseEntity {

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_RELATED_ID = "relatedId";
    public static final String COLUMN_TYPE = "type";

    @Column(name = COLUMN_NAME, nullable = false)
    private String name = null;

    // Nullable, unlike the other three columns, and up to 4000 characters.
    @Column(name = COLUMN_VALUE, length = 4000)
    private String value = null;

    // There is no setter, only the fluent relatedId(...), so the value is set while the object is
    // built, as EntityConvertUtil does.
    @Column(name = COLUMN_RELATED_ID, nullable = false)
    private String relatedId = null;

    // Stored through ExtraPropertyTypeConverter; declared non-null, though a fresh object holds
    // null.
    @Column(name = COLUMN_TYPE, nullable = false)
    @Convert(converter = ExtraPropertyTypeConverter.class)
    private ExtraPropertyType type = null;

    // Fluent form of BaseEntity's setId, used at the head of the conversion chain.
    public ExtraPropertyEntity id(String id) {
        setId(id);
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ExtraPropertyEntity name(String name) {
        this.name = name;
        return this;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ExtraPropertyEntity value(String value) {
        this.value = value;
        return this;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public ExtraPropertyEntity relatedId(String relatedId) {
        this.relatedId = relatedId;
        return this;
    }

    public ExtraPropertyType getType() {
        return type;
    }

    public void setType(ExtraPropertyType type) {
        this.type = type;
    }

    public ExtraPropertyEntity type(ExtraPropertyType type) {
        this.type = type;
        return this;
    }
}
