/*
 * Event enum whose two constants, one per direction, carry a LogInOutResultInfo as payload.
 */
package com.fr.decision.webservice.v10.login.event;

import com.fr.decision.webservice.login.LogInOutResultInfo;
import com.fr.event.Event;

/**
 * Fired after a user has logged in or out.
 */
public enum LogInOutEvent implements Event<LogInOutResultInfo> {
    LOGIN, LOGOUT
}
