/*
 * A JPA converter for AuthorityValue, stored as 1, 2 or 3; null stays null both ways.
 */
package com.fr.decision.authority.base.converter;

import com.fr.decision.authority.base.constant.AuthorityValue;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link AuthorityValue} as its integer value.
 */
@Converter
public class AuthorityValueConverter implements AttributeConverter<AuthorityValue, Integer> {

    @Override
    public Integer convertToDatabaseColumn(AuthorityValue attribute) {
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public AuthorityValue convertToEntityAttribute(Integer dbData) {
        // Any other stored integer, such as 0, reads as null.
        return dbData == null ? null : AuthorityValue.fromInteger(dbData);
    }
}
