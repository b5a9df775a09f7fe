// Replacement for the framework's database connection definition.
package com.fr.data.impl;

public abstract class Connection {

    public abstract java.sql.Connection createConnection() throws Exception;
}
