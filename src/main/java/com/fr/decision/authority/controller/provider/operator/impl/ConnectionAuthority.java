/*
 * A bare authority object that holds only an id, with a fluent setter that returns this for
 * chaining.
 */
package com.fr.decision.authority.controller.provider.operator.impl;

import com.fr.decision.authority.data.BaseAuthority;

/**
 * A data connection as an authority entity; its id is the connection's name.
 */
public class ConnectionAuthority extends BaseAuthority {

    public ConnectionAuthority id(String id) {
        setId(id);
        return this;
    }
}
