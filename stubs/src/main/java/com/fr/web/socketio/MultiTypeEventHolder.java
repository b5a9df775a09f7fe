// Replacement for the framework's socket.io multi-type event holder: an event whose arguments have the given types, added under MultiTypeEventKey.
package com.fr.web.socketio;

import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;

public final class MultiTypeEventHolder {

    private final String event;
    private final MultiTypeEventListener listener;
    private final Class<?>[] types;

    public MultiTypeEventHolder(String event, MultiTypeEventListener listener, Class<?>... types) {
        this.event = event;
        this.listener = listener;
        this.types = types;
    }

    public void addTo(SocketIOServer server) {
        server.addMultiTypeEventListener(event, listener, types);
    }
}
