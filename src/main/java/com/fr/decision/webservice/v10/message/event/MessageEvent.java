/*
 * An event type whose listeners receive a Message, fired through EventDispatcher.
 */
package com.fr.decision.webservice.v10.message.event;

import com.fr.decision.system.bean.message.Message;
import com.fr.event.Event;

/**
 * HANDLE is fired with each message once it is stored.
 */
public enum MessageEvent implements Event<Message> {
    HANDLE
}
