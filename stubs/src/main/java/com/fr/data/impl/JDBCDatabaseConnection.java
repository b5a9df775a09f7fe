// Replacement for the framework's JDBC connection definition: driver, URL, user and password.
package com.fr.data.impl;

import java.sql.DriverManager;

public class JDBCDatabaseConnection extends Connection {

    private final String driver;
    private final String url;
    private final String user;
    private final String password;

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    @Override
    public java.sql.Connection createConnection() throws Exception {
        if (driver != null && !driver.isEmpty()) {
            Class.forName(driver);
        }
        return DriverManager.getConnection(url, user, password);
    }
}
