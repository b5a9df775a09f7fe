/*
 * A JPA converter that keeps an OperationType as its integer and reads it back through the
 * registry; null stays null both ways.
 */
package com.fr.decision.authority.base.converter;

import com.fr.decision.authority.base.constant.type.operation.OperationType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link OperationType} as its integer value.
 */
@Converter
public class OperationTypeConverter implements AttributeConverter<OperationType, Integer> {

    @Override
    public Integer convertToDatabaseColumn(OperationType attribute) {
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public OperationType convertToEntityAttribute(Integer dbData) {
        // Before registerAllOperationType has run, every stored value reads as null; afterwards
        // only 0, 1 and 2 resolve.
        return dbData == null ? null : OperationType.fromInteger(dbData);
    }
}
