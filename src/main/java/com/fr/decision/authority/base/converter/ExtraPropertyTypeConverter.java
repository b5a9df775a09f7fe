/*
 * A JPA converter that keeps an ExtraPropertyType as its integer and reads it back through the
 * registry; null stays null both ways.
 */
package com.fr.decision.authority.base.converter;

import com.fr.decision.authority.base.extra.type.ExtraPropertyType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link ExtraPropertyType} as its integer value.
 */
@Converter
public class ExtraPropertyTypeConverter implements AttributeConverter<ExtraPropertyType, Integer> {

    @Override
    public Integer convertToDatabaseColumn(ExtraPropertyType attribute) {
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public ExtraPropertyType convertToEntityAttribute(Integer dbData) {
        // A stored value that no registered type holds reads as null, as does any value read
        // before registration.
        return dbData == null ? null : ExtraPropertyType.fromInteger(dbData);
    }
}
