/*
 * Filters entries by client device with a bit mask: each instance holds one device bit, and a
 * device type matches when its integer value shares that bit.
 */
package com.fr.decision.webservice.impl.device;

import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.decision.device.DeviceUtils;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * What one kind of client device may see: the entries whose device type holds its bit.
 */
public class DeviceProcessor {

    private final int deviceBit;

    DeviceProcessor(int deviceBit) {
        this.deviceBit = deviceBit;
    }

    /**
     * Adds a restriction to entries shown on this device and returns the same condition.
     */
    public QueryCondition createDeviceQueryCondition(QueryCondition condition) {
        return condition.addRestriction(RestrictionFactory.in("deviceType", DeviceUtils.getSupportedDeviceType(deviceBit)));
    }

    public boolean supportDeviceType(DeviceType deviceType) {
        // Example: a type of value 3 with bit 2 gives 3 & 2 = 2, so true; with bit 4 it gives 0,
        // so false.
        return deviceType != null && (deviceType.toInteger() & deviceBit) != 0;
    }
}
