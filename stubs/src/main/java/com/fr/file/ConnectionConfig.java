// Replacement for the framework's connection configuration: named database connections held in memory.
package com.fr.file;

import com.fr.config.Configuration;
import com.fr.data.impl.Connection;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectionConfig extends Configuration {

    private static final ConnectionConfig INSTANCE = new ConnectionConfig();

    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();

    public static ConnectionConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Map<String, Connection> getConnections() {
        return new LinkedHashMap<String, Connection>(connections);
    }

    public synchronized Connection getConnection(String name) {
        return connections.get(name);
    }

    public synchronized void addConnection(String name, Connection connection) {
        connections.put(name, connection);
    }
}
