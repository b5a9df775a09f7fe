/*
 * One shared instance keeps, for each client id, a map from connection name to a live JDBC
 * connection. openConnection fills that map by looking the name up in ConnectionConfig and opening
 * a new connection, unless a valid one is already held. shutdownConnectionByClient closes and
 * forgets one client's connections, and shutdownAll does that for every client. Both maps are
 * concurrent, so calls from different request threads can interleave.
 */
package com.fr.decision.webservice.v10.datasource.connection;

import com.fr.data.impl.Connection;
import com.fr.decision.webservice.exception.connection.ConnectionFailException;
import com.fr.file.ConnectionConfig;
import com.fr.log.FineLoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Database connections held open for clients that watch their status, by client session id and
 * connection name. A client holds at most one per name.
 */
public class ConnectionService {

    private static final ConnectionService INSTANCE = new ConnectionService();

    /**
     * Outer key is the client id, inner key the connection name.
     */
    private final Map<String, Map<String, java.sql.Connection>> openByClient = new ConcurrentHashMap<String, Map<String, java.sql.Connection>>();

    public static ConnectionService getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the named connection for the client, keeping one that is already open and valid.
     *
     * @throws ConnectionFailException when there is no such connection or it cannot be opened
     */
    public void openConnection(String username, String connectionName, String clientId) {
        // The client's map is created on first use and stays registered even if opening then
        // fails.
        Map<String, java.sql.Connection> open = openByClient.computeIfAbsent(clientId, k -> new ConcurrentHashMap<String, java.sql.Connection>());
        try {
            java.sql.Connection current = open.get(connectionName);
            // A timeout of 0 tells JDBC isValid not to time out; a held connection that passes the
            // check is reused.
            if (current != null && current.isValid(0)) {
                return;
            }
            Connection connection = ConnectionConfig.getInstance().getConnection(connectionName);
            if (connection == null) {
                // An unknown connection name ends here.
                throw new ConnectionFailException();
            }
            open.put(connectionName, connection.createConnection());
            FineLoggerFactory.getLogger().info("{} opened connection {}", username, connectionName);
        } catch (ConnectionFailException e) {
            // Rethrown as is, so the general catch below does not log or wrap it a second time.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a driver or SQL error, is logged and surfaces as
            // ConnectionFailException, so callers see one exception type.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new ConnectionFailException();
        }
    }

    public void shutdownConnectionByClient(String clientId) {
        // The entry is removed before closing, so the client's connections are no longer reachable
        // from the map while they close.
        Map<String, java.sql.Connection> open = openByClient.remove(clientId);
        if (open != null) {
            for (java.sql.Connection connection : open.values()) {
                close(connection);
            }
        }
    }

    public void shutdownAll() {
        // Iterating a ConcurrentHashMap key set while shutdownConnectionByClient removes entries
        // is allowed; the iterator is weakly consistent and does not throw.
        for (String clientId : openByClient.keySet()) {
            shutdownConnectionByClient(clientId);
        }
    }

    private static void close(java.sql.Connection connection) {
        try {
            // A failed close is logged and swallowed, so the remaining connections of the client
            // are still closed.
            connection.close();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
