// Replacement for the framework's mail server settings, held in memory; empty until set.
package com.fr.config;

import com.fr.stable.StringUtils;

public class EmailServerConfig extends Configuration {

    private static final EmailServerConfig INSTANCE = new EmailServerConfig();

    private volatile String mailHost = StringUtils.EMPTY;
    private volatile int port = 25;
    private volatile String encryptionMethod = StringUtils.EMPTY;
    private volatile String user = StringUtils.EMPTY;
    private volatile String password = StringUtils.EMPTY;
    private volatile String fromEmailAddress = StringUtils.EMPTY;
    private volatile String toEmailAddress = StringUtils.EMPTY;

    private EmailServerConfig() {
    }

    public static EmailServerConfig getInstance() {
        return INSTANCE;
    }

    /**
     * True when a host and a sender address are set, so mail can be sent.
     */
    public boolean isEmailConfigValid() {
        return StringUtils.isNotEmpty(mailHost) && StringUtils.isNotEmpty(fromEmailAddress);
    }

    public String getMailHost() {
        return mailHost;
    }

    public void setMailHost(String mailHost) {
        this.mailHost = mailHost;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getEncryptionMethod() {
        return encryptionMethod;
    }

    public void setEncryptionMethod(String encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    public void setFromEmailAddress(String fromEmailAddress) {
        this.fromEmailAddress = fromEmailAddress;
    }

    public String getToEmailAddress() {
        return toEmailAddress;
    }

    public void setToEmailAddress(String toEmailAddress) {
        this.toEmailAddress = toEmailAddress;
    }
}
