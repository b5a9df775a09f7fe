// Replacement for the framework's socket.io disconnect key: the mutable the socket.io server reads its DisconnectHolders from.
package com.fr.web.socketio;

import com.fr.module.StableKey;

public final class DisconnectKey {

    public static final StableKey<DisconnectHolder> KEY = new StableKey<DisconnectHolder>() {
    };

    private DisconnectKey() {
    }
}
