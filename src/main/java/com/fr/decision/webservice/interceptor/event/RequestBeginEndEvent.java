/*
 * Two event keys, for the beginning and the end of request handling, each carrying a
 * RequestBeginEndEventInfo payload.
 */
package com.fr.decision.webservice.interceptor.event;

import com.fr.event.Event;

/**
 * Fired when the platform's servlet begins and ends handling a request.
 */
public enum RequestBeginEndEvent implements Event<RequestBeginEndEventInfo> {
    REQUEST_BEGIN, REQUEST_END
}
