/*
 * Stores rows of kind mobile in the shared message table. fromMessage adds the push fields after
 * the shared ones, and toMessage builds a MobilePushMessage from fill plus those fields, so a push
 * message read back keeps its group, title and kind.
 */
package com.fr.decision.system.entity.message;

import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.bean.message.MobilePushMessage;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A message pushed to the mobile client, with its group, title and kind.
 */
@Entity
@DiscriminatorValue("mobile")
public class MobileMessageEntity extends MessageEntity {

    @Column(name = "groupId")
    private String groupId = null;

    @Column(name = "title")
    private String title = null;

    /**
     * Starts at 0, which no MobileMessageType constant uses; it stays 0 if fromMessage gets a
     * source that is not a MobilePushMessage.
     */
    @Column(name = "mobileMessageType")
    private int mobileMessageType = 0;

    @Override
    public Message toMessage() {
        MobilePushMessage result = fill(new MobilePushMessage());
        result.setGroupId(groupId);
        result.setTitle(title);
        result.setMobileMessageType(mobileMessageType);
        return result;
    }

    @Override
    public MessageEntity fromMessage(Message source) {
        super.fromMessage(source);
        // A plain Message leaves the three push fields as they were. MessageController only hands
        // this class a MobilePushMessage, so on that path the branch always runs.
        if (source instanceof MobilePushMessage) {
            MobilePushMessage push = (MobilePushMessage) source;
            groupId = push.getGroupId();
            title = push.getTitle();
            mobileMessageType = push.getMobileMessageType();
        }
        return this;
    }
}
