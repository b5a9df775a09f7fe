// Replacement for the framework's socket.io multi-type event key: the mutable the socket.io server reads its MultiTypeEventHolders from.
package com.fr.web.socketio;

import com.fr.module.StableKey;

public final class MultiTypeEventKey {

    public static final StableKey<MultiTypeEventHolder> KEY = new StableKey<MultiTypeEventHolder>() {
    };

    private MultiTypeEventKey() {
    }
}
