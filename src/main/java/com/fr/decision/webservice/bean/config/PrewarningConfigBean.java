/*
 * Holds warning settings: a master warningOpen flag plus mail, message and platform message
 * channels, each a switch and a receiver string. Its channel fields repeat those of
 * ClusterExceptionWarningBean with the same names and types, but there is no shared base class, so
 * a change to one is not carried to the other.
 */
package com.fr.decision.webservice.bean.config;

/**
 * The system load warning settings.
 */
public class PrewarningConfigBean {

    /**
     * Independent of the channel switches; nothing here turns them off when it is false.
     */
    private boolean warningOpen;
    private boolean mailRemindOpen;
    private String mailReceivers;
    private boolean messageRemindOpen;
    /**
     * One string for all numbers; the reader splits it.
     */
    private String phoneNumbers;
    private boolean platformMessageRemindOpen;
    private String platformMessageReceiver;

    public boolean isWarningOpen() {
        return warningOpen;
    }

    public void setWarningOpen(boolean warningOpen) {
        this.warningOpen = warningOpen;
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

    public void setPlatformMessageReceiver(String platformMessageReceiver) {
        this.platformMessageReceiver = platformMessageReceiver;
    }
}
