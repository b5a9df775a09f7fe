/*
 * A JPA converter that keeps an AuthorityType as its integer in the column and reads it back
 * through the type registry; null stays null both ways.
 */
package com.fr.decision.authority.base.converter;

import com.fr.decision.authority.base.constant.type.authority.AuthorityType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link AuthorityType} as its integer value.
 */
@Converter
public class AuthorityTypeConverter implements AttributeConverter<AuthorityType, Integer> {

    @Override
    public Integer convertToDatabaseColumn(AuthorityType attribute) {
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public AuthorityType convertToEntityAttribute(Integer dbData) {
        // A stored integer with no registered type, and any integer read before registration,
        // becomes null.
        return dbData == null ? null : AuthorityType.fromInteger(dbData);
    }
}
