// Replacement for the framework's web socket protocol setting: plain or over SSL.
package com.fr.web.socketio;

public enum WebSocketProtocol {
    PLAIN("ws"), SSL("wss");

    private final String protocol;

    WebSocketProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * @return the protocol with the given name; PLAIN for any other text
     */
    public static WebSocketProtocol parse(String protocol) {
        return SSL.protocol.equalsIgnoreCase(protocol) ? SSL : PLAIN;
    }
}
