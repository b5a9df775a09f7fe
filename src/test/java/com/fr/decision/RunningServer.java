/*
 * JUnit resource that starts a DecisionServer for a test and stops it afterwards. before creates a
 * temporary home folder and takes two free ports, one for HTTP and one for socket.io. It publishes
 * both ports and the home as system properties, then builds and starts the server with any extra
 * activators. after stops the server, clears the properties and deletes the folder, and api and
 * socketIO build URLs on the chosen ports.
 */
package com.fr.decision;

import com.fr.module.Activator;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

/**
 * The program started in-process as its start joins it: free ports, a temporary home folder.
 */
public class RunningServer extends ExternalResource {

    private final TemporaryFolder home = new TemporaryFolder();
    /**
     * Passed to the server on each start, so test activators run alongside the program's own.
     */
    private final List<Activator> extraActivators;
    private DecisionServer server;
    private int port;
    private int socketPort;

    public RunningServer(Activator... extraActivators) {
        this.extraActivators = Arrays.asList(extraActivators);
    }

    @Override
    public void before() throws Exception {
        home.create();
        port = freePort();
        socketPort = freePort();
        // The properties are set before the server is constructed, so they are in place whenever
        // it reads them.
        System.setProperty("decision.port", String.valueOf(port));
        System.setProperty("decision.socketio.port", String.valueOf(socketPort));
        System.setProperty("decision.home", home.getRoot().getPath());
        server = new DecisionServer(extraActivators);
        server.start();
    }

    @Override
    public void after() {
        // The server is stopped before its home folder is deleted, and the properties are cleared
        // so the next start takes new values.
        server.stop();
        System.clearProperty("decision.port");
        System.clearProperty("decision.socketio.port");
        System.clearProperty("decision.home");
        home.delete();
    }

    public File home() {
        return home.getRoot();
    }

    /**
     * The URL of an HTTP API route, e.g. "/login".
     */
    public String api(String route) {
        return "http://localhost:" + port + "/webroot/decision/v10" + route;
    }

    /**
     * The URL of the socket.io polling transport with more of the query, e.g. "&sid=...".
     */
    public String socketIO(String query) {
        // The query text is appended as-is, so it must begin with "&", e.g. "&sid=abc" ends the
        // URL with "b64=1&sid=abc".
        return "http://localhost:" + socketPort + "/socket.io/?EIO=3&transport=polling&b64=1" + query;
    }

    public static int freePort() throws IOException {
        // Port 0 asks the system for any free port. The socket closes on return, so the server can
        // then bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
