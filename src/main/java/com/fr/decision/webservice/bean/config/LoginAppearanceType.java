/*
 * Lists two login page sources, each bound to a fixed int that toInteger returns for storage in an
 * int field.
 */
package com.fr.decision.webservice.bean.config;

/**
 * Where the login page comes from: a plugin's login page or an outside address.
 */
public enum LoginAppearanceType {
    LOGIN_PLUGIN(0),
    LOGIN_URL(1);

    private final int value;

    LoginAppearanceType(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }
}
