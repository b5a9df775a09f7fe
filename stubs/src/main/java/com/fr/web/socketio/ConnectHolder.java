// Replacement for the framework's socket.io connect holder: a connect listener an activator adds under ConnectKey.
package com.fr.web.socketio;

import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;

public final class ConnectHolder {

    private final ConnectListener listener;

    private ConnectHolder(ConnectListener listener) {
        this.listener = listener;
    }

    public static ConnectHolder build(ConnectListener listener) {
        return new ConnectHolder(listener);
    }

    public void addTo(SocketIOServer server) {
        server.addConnectListener(listener);
    }
}
