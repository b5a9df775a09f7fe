/*
 * Holds mail server settings as a host, an int port, an encryption name, a username, a password,
 * and from and to addresses, each set and returned unchanged. The bean itself neither masks nor
 * encrypts the password; the code that fills it decides what form it takes.
 */
package com.fr.decision.webservice.bean.config;

/**
 * The mail server settings; the password is masked, or encrypted for transport when new.
 */
public class EmailConfigBean {

    private String host;
    /**
     * Unset it reads 0; no range check is made.
     */
    private int port;
    /**
     * A free string, so the set of accepted encryption names is fixed elsewhere.
     */
    private String encryption;
    private String username;
    private String password;
    private String fromAddress;
    private String toAddress;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }
}
