/*
 * Eagerly created singleton holding three notification channels, each an on/off flag paired with a
 * receiver string.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * Who is told, and how, when a cluster node fails.
 */
public class ClusterExceptionWarningConfig extends Configuration {

    private static final ClusterExceptionWarningConfig INSTANCE = new ClusterExceptionWarningConfig();

    /**
     * Each flag and its receivers are separate volatile fields: switching a channel off keeps its
     * receivers, and no setter checks one field against the other.
     */
    private volatile boolean mailRemindOpen;
    /**
     * The receiver strings start null and the setters store any string, or null, unchecked, so
     * readers must handle null.
     */
    private volatile String mailReceivers;
    private volatile boolean messageRemindOpen;
    private volatile String phoneNumbers;
    private volatile boolean platformMessageRemindOpen;
    private volatile String platformMessageReceiver;

    private ClusterExceptionWarningConfig() {
    }

    public static ClusterExceptionWarningConfig getInstance() {
        return INSTANCE;
    }

    public boolean isMailRemindOpen() {
        return mailRemindOpen;
    }

    public void setMailRemindOpen(boolean mailRemindOpen) {
        this.mailRemindOpen = mailRemindOpen;
    }

    public String getMailReceivers() {
        return mailReceivers;
    }

    /**
     * Stored as one string exactly as given; no splitting or format check happens here.
     */
    public void setMailReceivers(String mailReceivers) {
        this.mailReceivers = mailReceivers;
    }

    public boolean isMessageRemindOpen() {
        return messageRemindOpen;
    }

    public void setMessageRemindOpen(boolean messageRemindOpen) {
        this.messageRemindOpen = messageRemindOpen;
    }

    public String getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * Same rule as mailReceivers: kept as one unchecked string, null until it is first set.
     */
    public void setPhoneNumbers(String phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public boolean isPlatformMessageRemindOpen() {
        return platformMessageRemindOpen;
    }

    public void setPlatformMessageRemindOpen(boolean platformMessageRemindOpen) {
        this.platformMessageRemindOpen = platformMessageRemindOpen;
    }

    public String getPlatformMessageReceiver() {
        return platformMessageReceiver;
    }

    /**
     * Kept as given, and null until it is first set.
     */
    public void setPlatformMessageReceiver(String platformMessageReceiver) {
        this.platformMessageReceiver = platformMessageReceiver;
    }
}
