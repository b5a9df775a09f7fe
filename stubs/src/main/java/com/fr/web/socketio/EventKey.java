// Replacement for the framework's socket.io event key: the mutable the socket.io server reads its EventHolders from.
package com.fr.web.socketio;

import com.fr.module.StableKey;

public final class EventKey {

    public static final StableKey<EventHolder<?>> KEY = new StableKey<EventHolder<?>>() {
    };

    private EventKey() {
    }
}
