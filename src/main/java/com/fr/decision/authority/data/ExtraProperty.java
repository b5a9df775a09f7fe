/*
 * Each property is a name and a string value tied to another row by relatedId, with a type. All
 * fields are stored as given, and each has a fluent setter that returns this.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.extra.type.ExtraPropertyType;
import com.fr.stable.db.data.BaseDataRecord;

/**
 * A named value attached to another row (relatedId), such as a user's product type.
 */
public class ExtraProperty extends BaseDataRecord {

    private String name;

    /**
     * Always a string, whatever kind of value the property holds.
     */
    private String value;

    /**
     * The id of the row the property belongs to. There is no void setter, so it is set only by
     * chaining.
     */
    private String relatedId;

    /**
     * The property's type, with both a void and a fluent setter.
     */
    private ExtraPropertyType type;

    public ExtraProperty id(String id) {
        setId(id);
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ExtraProperty name(String name) {
        this.name = name;
        return this;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ExtraProperty value(String value) {
        this.value = value;
        return this;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public ExtraProperty relatedId(String relatedId) {
        this.relatedId = relatedId;
        return this;
    }

    public ExtraPropertyType getType() {
        return type;
    }

    public void setType(ExtraPropertyType type) {
        this.type = type;
    }

    public ExtraProperty type(ExtraPropertyType type) {
        this.type = type;
        return this;
    }
}
