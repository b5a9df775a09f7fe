/*
 * A JPA converter that keeps a HomePageType as its integer and reads it back through the registry;
 * null stays null both ways.
 */
package com.fr.decision.authority.base.converter;

import com.fr.decision.authority.base.constant.type.homepage.HomePageType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link HomePageType} as its integer value.
 */
@Converter
public class HomePageTypeConverter implements AttributeConverter<HomePageType, Integer> {

    @Override
    public Integer convertToDatabaseColumn(HomePageType attribute) {
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public HomePageType convertToEntityAttribute(Integer dbData) {
        // A stored value with no registered type, such as 2 before HomePageEntryType is
        // registered, reads as null.
        return dbData == null ? null : HomePageType.fromInteger(dbData);
    }
}
