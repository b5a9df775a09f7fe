/*
 * Eager singleton mapping each Device enum value to a DeviceProcessor built with that device's
 * bit; the map is filled once in the private constructor and only read afterwards.
 */
package com.fr.decision.webservice.impl.device;

import com.fr.stable.web.Device;

import java.util.EnumMap;
import java.util.Map;

/**
 * The processor of each known device: computer 1, tablet 2, phone 4 (the bits of DeviceType).
 */
public class DeviceProcessorFactory {

    private static final DeviceProcessorFactory INSTANCE = new DeviceProcessorFactory();

    private final Map<Device, DeviceProcessor> processors = new EnumMap<Device, DeviceProcessor>(Device.class);

    private DeviceProcessorFactory() {
        processors.put(Device.pc, new DeviceProcessor(1));
        processors.put(Device.pad, new DeviceProcessor(2));
        processors.put(Device.phone, new DeviceProcessor(4));
    }

    public static DeviceProcessorFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Null for a null or unknown device.
     */
    public DeviceProcessor getDeviceProcessor(Device device) {
        // Device values without an entry in the constructor's map also give null, so callers must
        // check the result.
        return device == null ? null : processors.get(device);
    }
}
