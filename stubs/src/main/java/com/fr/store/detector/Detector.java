// Replacement for the state service detector: checks and sets the store that holds the program's states.
// "standalone" is this process's memory and always answers. A shared store (e.g. redis) is checked by connecting
// to its host and port; this program keeps its states in memory only, so it is never switched to one.
package com.fr.store.detector;

import com.fr.store.StateServerConfig;
import com.fr.store.detector.assist.DetectorParameterCollection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

public class Detector {

    private static final int TIMEOUT = 3000;

    private final String type;

    public Detector(String type) {
        this.type = type;
    }

    public StateServerConfig.StateServiceConfig getStateServiceConfig() {
        return new StateServerConfig.StateServiceConfig(StateServerConfig.getInstance().getConfig(type));
    }

    public boolean testConnection() {
        try {
            connect(StateServerConfig.getInstance().getConfig(type));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void ping(DetectorParameterCollection parameters) throws IOException {
        connect(parameters.getConfig());
    }

    /**
     * Pings, then saves the settings; answers whether they took effect.
     */
    public boolean pingAndSet(DetectorParameterCollection parameters) throws IOException {
        ping(parameters);
        if (!isStandalone()) {
            return false;
        }
        StateServerConfig.getInstance().save(type, parameters.isOpen(), parameters.getConfig());
        return true;
    }

    private boolean isStandalone() {
        return StateServerConfig.STANDALONE.equals(type);
    }

    private void connect(Map<String, Object> config) throws IOException {
        if (isStandalone()) {
            return;
        }
        Object host = config == null ? null : config.get("host");
        Object port = config == null ? null : config.get("port");
        if (host == null || port == null) {
            throw new IOException("No host and port for the state service " + type);
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(String.valueOf(host), Integer.parseInt(String.valueOf(port))), TIMEOUT);
        } finally {
            socket.close();
        }
    }
}
