/*
 * A JPA converter that keeps a DeviceType's bits as one integer; null stays null both ways.
 */
package com.fr.decision.authority.base.converter;

import com.fr.decision.authority.base.constant.DeviceType;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a {@link DeviceType} as its integer value.
 */
@Converter
public class DeviceTypeConverter implements AttributeConverter<DeviceType, Integer> {

    @Override
    public Integer convertToDatabaseColumn(DeviceType attribute) {
        return attribute == null ? null : attribute.toInteger();
    }

    @Override
    public DeviceType convertToEntityAttribute(Integer dbData) {
        // Bits other than 1, 2 and 4 are dropped on read, so a stored 9 comes back as 1, computer
        // only.
        return dbData == null ? null : DeviceType.fromInteger(dbData);
    }
}
