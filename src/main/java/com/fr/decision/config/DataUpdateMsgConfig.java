/*
 * Eagerly created singleton with a master switch for data-update messages and three channels, each
 * a flag plus a receiver string.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * Who is told, and how, when data is updated.
 */
public class DataUpdateMsgConfig extends Configuration {

    private static final DataUpdateMsgConfig INSTANCE = new DataUpdateMsgConfig();

    /**
     * openMsg is stored apart from the channel flags; no setter here changes one flag when another
     * changes.
     */
    private volatile boolean openMsg;
    /**
     * Receiver strings are null until a setter stores one, and the setters accept any string
     * unchecked.
     */
    private volatile String emailReceiver;
    /**
     * The flags start false; a channel flag can be true while openMsg is false, since nothing here
     * ties them together.
     */
    private volatile boolean openEmail;
    private volatile String smsReceiver;
    private volatile boolean openSMS;
    private volatile String platformReceiver;
    private volatile boolean openPlatformMsg;

    private DataUpdateMsgConfig() {
    }

    public static DataUpdateMsgConfig getInstance() {
        return INSTANCE;
    }

    public boolean isOpenMsg() {
        return openMsg;
    }

    public void setOpenMsg(boolean openMsg) {
        this.openMsg = openMsg;
    }

    public String getEmailReceiver() {
        return emailReceiver;
    }

    public void setEmailReceiver(String emailReceiver) {
        this.emailReceiver = emailReceiver;
    }

    public boolean isOpenEmail() {
        return openEmail;
    }

    public void setOpenEmail(boolean openEmail) {
        this.openEmail = openEmail;
    }

    public String getSmsReceiver() {
        return smsReceiver;
    }

    /**
     * Kept as one string exactly as given; its format is not checked here.
     */
    public void setSmsReceiver(String smsReceiver) {
        this.smsReceiver = smsReceiver;
    }

    public boolean isOpenSMS() {
        return openSMS;
    }

    public void setOpenSMS(boolean openSMS) {
        this.openSMS = openSMS;
    }

    public String getPlatformReceiver() {
        return platformReceiver;
    }

    /**
     * Same rule: stored as is, and null until it is set.
     */
    public void setPlatformReceiver(String platformReceiver) {
        this.platformReceiver = platformReceiver;
    }

    public boolean isOpenPlatformMsg() {
        return openPlatformMsg;
    }

    public void setOpenPlatformMsg(boolean openPlatformMsg) {
        this.openPlatformMsg = openPlatformMsg;
    }
}
