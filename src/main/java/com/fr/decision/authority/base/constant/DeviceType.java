/*
 * A bit set of supported devices, stored and read as one integer; equals and hashCode compare only
 * the bits.
 */
package com.fr.decision.authority.base.constant;

/**
 * The devices an entry supports, as bits: 1 computer, 2 tablet, 4 phone. A new instance supports
 * none.
 */
public class DeviceType {

    private static final int PC = 1;
    private static final int TABLET = 2;
    private static final int PHONE = 4;

    private int value;

    public static DeviceType fromInteger(int value) {
        DeviceType type = new DeviceType();
        // Bits other than 1, 2 and 4 are dropped: 13 & 7 = 5, which means computer and phone.
        type.value = value & (PC | TABLET | PHONE);
        return type;
    }

    /**
     * Changes this instance and returns it for chaining.
     */
    public DeviceType supportAll() {
        value = PC | TABLET | PHONE;
        return this;
    }

    /**
     * Tests the tablet bit.
     */
    public boolean isSupportTable() {
        return (value & TABLET) != 0;
    }

    public boolean isSupportPhone() {
        return (value & PHONE) != 0;
    }

    public int toInteger() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceType && ((DeviceType) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
