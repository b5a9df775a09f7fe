/*
 * Adds a group id, a title and a kind to Message; MobileMessageEntity copies these three fields in
 * when a message is stored and out when it is read back.
 */
package com.fr.decision.system.bean.message;

/**
 * A message pushed to the mobile client. Messages sent together share the group id, the id of
 * the first of them.
 */
public class MobilePushMessage extends Message {

    private String groupId;
    private String title;
    /**
     * Starts as TEXT, which is 1; the setter takes any int without checking it against
     * MobileMessageType.
     */
    private int mobileMessageType = MobileMessageType.TEXT.toInt();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMobileMessageType() {
        return mobileMessageType;
    }

    public void setMobileMessageType(int mobileMessageType) {
        this.mobileMessageType = mobileMessageType;
    }
}
