/*
 * Single-constant event type whose listeners receive a User.
 */
package com.fr.decision.webservice.v10.user.event;

import com.fr.decision.authority.data.User;
import com.fr.event.Event;

/**
 * ADD is fired with the first administrator once it is stored.
 */
public enum AdminInitEvent implements Event<User> {
    ADD
}
