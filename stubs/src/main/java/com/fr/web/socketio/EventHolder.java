// Replacement for the framework's socket.io event holder: a listener for one named event, added under EventKey.
package com.fr.web.socketio;

import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;

public final class EventHolder<T> {

    private final String event;
    private final Class<T> type;
    private final DataListener<T> listener;

    private EventHolder(String event, Class<T> type, DataListener<T> listener) {
        this.event = event;
        this.type = type;
        this.listener = listener;
    }

    public static <T> EventHolder<T> build(String event, Class<T> type, DataListener<T> listener) {
        return new EventHolder<T>(event, type, listener);
    }

    public void addTo(SocketIOServer server) {
        server.addEventListener(event, type, listener);
    }
}
