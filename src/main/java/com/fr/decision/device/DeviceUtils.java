/*
 * Maps a device bit mask to the DeviceType of every value from 0 to 7 whose bits cover all the
 * bits of the given mask.
 */
package com.fr.decision.device;

import com.fr.decision.authority.base.constant.DeviceType;

import java.util.HashSet;
import java.util.Set;

public class DeviceUtils {

    private static final int ALL = 7;

    private DeviceUtils() {
    }

    /**
     * Every device combination that includes all the devices of deviceType.
     */
    public static Set<DeviceType> getSupportedDeviceType(int deviceType) {
        Set<DeviceType> types = new HashSet<DeviceType>();
        for (int value = 0; value <= ALL; value++) {
            // The bits of deviceType above the low three are dropped first. For deviceType 1 the
            // values 1, 3, 5 and 7 match, and for 0 all eight values do.
            if ((value & deviceType) == (deviceType & ALL)) {
                types.add(DeviceType.fromInteger(value));
            }
        }
        return types;
    }
}
