// Replacement for the framework's socket.io connect key: the mutable the socket.io server reads its ConnectHolders from.
package com.fr.web.socketio;

import com.fr.module.StableKey;

public final class ConnectKey {

    public static final StableKey<ConnectHolder> KEY = new StableKey<ConnectHolder>() {
    };

    private ConnectKey() {
    }
}
