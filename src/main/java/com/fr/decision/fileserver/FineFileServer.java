/*
 * Keeps one shared file server setting (protocol, connection map and work root) and an open flag.
 * open checks that the server can be reached with test before storing anything,
 * validateSavedConfig reruns test on what is stored, and closeLater clears only the flag. test
 * opens a plain socket to the host and port with a three-second limit and always closes it.
 */
package com.fr.decision.fileserver;

import com.fr.io.base.exception.RepositoryException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The shared file server of a cluster: its settings, and a check that the server they name answers on its host and
 * port. The program's resources stay under the home folder of this single node.
 */
public class FineFileServer {

    private static final int TIMEOUT = 3000;
    private static final FineFileServer INSTANCE = new FineFileServer();

    private volatile boolean open = false;
    private volatile String protocol = "";
    private volatile String workRoot = "";
    /**
     * Replaced as a whole by open, never changed in place, and handed out only as a copy.
     */
    private volatile Map<String, Object> repoConfig = new HashMap<String, Object>();

    public static FineFileServer getInstance() {
        return INSTANCE;
    }

    public boolean isOpen() {
        return open;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getWorkRoot() {
        return workRoot;
    }

    /**
     * A copy of the saved settings.
     */
    public Map<String, Object> getRepoConfigMap() {
        return new HashMap<String, Object>(repoConfig);
    }

    /**
     * Before any open, the protocol is empty and the map has no host, so this returns false.
     */
    public boolean validateSavedConfig() {
        try {
            test(protocol, repoConfig, workRoot);
            return true;
        } catch (RepositoryException e) {
            return false;
        }
    }

    /**
     * Checks the server, then keeps the settings and opens it.
     */
    public synchronized void open(String protocol, Map<String, Object> config, String workRoot) throws RepositoryException {
        // The server is tested first, so a failing check leaves the old settings and the flag
        // untouched.
        test(protocol, config, workRoot);
        this.protocol = protocol;
        // Copied so later changes to the caller's map do not reach the stored settings; test has
        // already rejected a null map.
        this.repoConfig = new HashMap<String, Object>(config);
        this.workRoot = workRoot;
        this.open = true;
    }

    public void closeLater() {
        open = false;
    }

    public void test(String protocol, Map<String, Object> config, String workRoot) throws RepositoryException {
        Object host = config == null ? null : config.get("host");
        Object port = config == null ? null : config.get("port");
        if (protocol == null || host == null || port == null) {
            throw new RepositoryException("No protocol, host or port for the file server");
        }
        Socket socket = new Socket();
        try {
            // The port may be a number or a string, since it goes through String.valueOf; a
            // non-numeric port ends as a RepositoryException.
            socket.connect(new InetSocketAddress(String.valueOf(host), Integer.parseInt(String.valueOf(port))), TIMEOUT);
        } catch (IOException | NumberFormatException e) {
            throw new RepositoryException(protocol + " file server " + host + ":" + port + " does not answer", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignore) {
                // closing a socket that never connected
            }
        }
    }
}
