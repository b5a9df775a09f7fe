// Replacement for the framework's socket.io disconnect holder: a disconnect listener an activator adds under DisconnectKey.
package com.fr.web.socketio;

import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DisconnectListener;

public final class DisconnectHolder {

    private final DisconnectListener listener;

    private DisconnectHolder(DisconnectListener listener) {
        this.listener = listener;
    }

    public static DisconnectHolder build(DisconnectListener listener) {
        return new DisconnectHolder(listener);
    }

    public void addTo(SocketIOServer server) {
        server.addDisconnectListener(listener);
    }
}
