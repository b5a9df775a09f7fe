// Replacement for the framework's web socket settings, held in memory; the port is the start's socket.io port.
package com.fr.web;

import com.fr.config.Configuration;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.web.socketio.WebSocketProtocol;

public class WebSocketConfig extends Configuration {

    private static final WebSocketConfig INSTANCE = new WebSocketConfig();

    private volatile boolean usingProxy = false;
    private volatile Integer[] requestPorts = new Integer[0];
    private volatile String socketContext = "/socket.io";
    private volatile WebSocketProtocol protocol = WebSocketProtocol.PLAIN;
    private volatile String keyStore = StringUtils.EMPTY;
    private volatile String keyStorePassword = StringUtils.EMPTY;
    private volatile String keyStoreFormat = "JKS";
    private final String hostName = StringUtils.EMPTY;
    private final boolean webSocketTokenInHeader = false;

    private WebSocketConfig() {
    }

    public static WebSocketConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The ports browsers connect to: the proxy's request ports when a proxy is used and they are set,
     * else the socket.io server's port (system property decision.socketio.port, 8076).
     */
    public Integer[] getAvailablePorts() {
        if (usingProxy && ArrayUtils.isNotEmpty(requestPorts)) {
            return requestPorts;
        }
        return new Integer[]{Integer.getInteger("decision.socketio.port", 8076)};
    }

    /**
     * The host browsers connect to; empty means the host of the page.
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * True when the socket client sends its token in the Authorization header, not in the URL.
     */
    public boolean isWebSocketTokenInHeader() {
        return webSocketTokenInHeader;
    }

    public boolean isUsingProxy() {
        return usingProxy;
    }

    public void setUsingProxy(boolean usingProxy) {
        this.usingProxy = usingProxy;
    }

    public Integer[] getRequestPorts() {
        return requestPorts;
    }

    public void setRequestPorts(Integer[] requestPorts) {
        this.requestPorts = requestPorts;
    }

    public String getSocketContext() {
        return socketContext;
    }

    public void setSocketContext(String socketContext) {
        this.socketContext = socketContext;
    }

    public WebSocketProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(WebSocketProtocol protocol) {
        this.protocol = protocol;
    }

    public String getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(String keyStore) {
        this.keyStore = keyStore;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    public String getKeyStoreFormat() {
        return keyStoreFormat;
    }

    public void setKeyStoreFormat(String keyStoreFormat) {
        this.keyStoreFormat = keyStoreFormat;
    }
}
