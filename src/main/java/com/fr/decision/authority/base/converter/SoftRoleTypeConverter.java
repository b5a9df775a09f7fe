/*
 * A JPA converter for SoftRoleType, stored as 1 to 5; null stays null both ways.
 */
package com.fr.decision.authority.base.converter;

import com.fr.decision.authority.base.constant.SoftRoleType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link SoftRoleType} as its integer value.
 */
@Converter
public class SoftRoleTypeConverter implements AttributeConverter<SoftRoleType, Integer> {

    @Override
    public Integer convertToDatabaseColumn(SoftRoleType attribute) {
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public SoftRoleType convertToEntityAttribute(Integer dbData) {
        // A stored 5 reads as DEP_ROLE; values such as 0 or 6 read as null.
        return dbData == null ? null : SoftRoleType.fromInteger(dbData);
    }
}
