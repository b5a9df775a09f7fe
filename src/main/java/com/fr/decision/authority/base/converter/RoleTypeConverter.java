/*
 * A JPA converter for RoleType, stored as 1 to 4; null stays null both ways.
 */
package com.fr.decision.authority.base.converter;

import com.fr.decision.authority.base.constant.RoleType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link RoleType} as its integer value.
 */
@Converter
public class RoleTypeConverter implements AttributeConverter<RoleType, Integer> {

    @Override
    public Integer convertToDatabaseColumn(RoleType attribute) {
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public RoleType convertToEntityAttribute(Integer dbData) {
        // A stored 5 reads as null here, unlike in SoftRoleTypeConverter.
        return dbData == null ? null : RoleType.fromInteger(dbData);
    }
}
