// Replacement for the framework's named connection: the connection that ConnectionConfig holds under a name.
package com.fr.data.impl;

import com.fr.file.ConnectionConfig;

public class NameDatabaseConnection extends Connection {

    private final String name;

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public java.sql.Connection createConnection() throws Exception {
        Connection connection = ConnectionConfig.getInstance().getConnection(name);
        if (connection == null) {
            throw new IllegalStateException("no connection named " + name);
        }
        return connection.createConnection();
    }
}
