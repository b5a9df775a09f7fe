// Replacement for the framework's client device kinds.
package com.fr.stable.web;

public enum Device {
    pc, phone, pad, unknown;

    public boolean isPhone() {
        return this == phone;
    }

    public boolean isPad() {
        return this == pad;
    }

    public boolean isMobile() {
        return this == phone || this == pad;
    }
}
