/*
 * Event with one constant whose payload, a KickOutConfig, names the users to sign out.
 */
package com.fr.decision.webservice.v10.login.kickout;

import com.fr.event.Event;

/**
 * Fired to sign users out of their sessions.
 */
public enum KickOutUserEvent implements Event<KickOutConfig> {
    KickOutUser
}
