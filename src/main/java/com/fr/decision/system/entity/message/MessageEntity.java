/*
 * Holds the fields that every stored message shares and moves them between a Message bean and a
 * row in both directions. fromMessage copies bean to row, and fill copies row to bean for the
 * subclasses' toMessage. The subclasses add their own columns and a value for the messageKind
 * column, which tells the two kinds apart on read.
 */
package com.fr.decision.system.entity.message;

import com.fr.decision.system.bean.message.Message;
import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import java.util.Date;

/**
 * A stored message to one user. System and mobile messages share the table; a query on this
 * class finds both kinds.
 */
@Entity
@Table(name = "fine_message")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "messageKind")
public abstract class MessageEntity extends BaseEntity {

    @Column(name = "userId")
    private String userId = null;

    @Column(name = "username")
    private String username = null;

    /**
     * The message and url columns take up to 4000 characters each.
     */
    @Column(name = "message", length = 4000)
    private String message = null;

    @Column(name = "url", length = 4000)
    private String url = null;

    /**
     * Defaults to 0, the number MessageUrlType.NONE gives.
     */
    @Column(name = "urlType")
    private int urlType = 0;

    @Column(name = "datetime")
    private Date datetime = null;

    /**
     * Plain booleans, so unset flags are stored as false, never null.
     */
    @Column(name = "readed")
    private boolean readed = false;

    @Column(name = "toasted")
    private boolean toasted = false;

    /**
     * The message this row holds.
     */
    public abstract Message toMessage();

    /**
     * Copies the message's fields into this row.
     */
    public MessageEntity fromMessage(Message source) {
        // The id is copied along with the other fields, so a bean read earlier keeps its row's id
        // when it is written back.
        setId(source.getId());
        userId = source.getUserId();
        username = source.getUsername();
        message = source.getMessage();
        url = source.getUrl();
        urlType = source.getUrlType();
        datetime = source.getDatetime();
        readed = source.isReaded();
        toasted = source.isToasted();
        // Returns this so MessageController.toEntity can build and fill an entity in one
        // expression.
        return this;
    }

    /**
     * Generic in the bean type, so a subclass gets its own bean class back and can set its extra
     * fields on it without a cast.
     */
    protected <T extends Message> T fill(T target) {
        target.setId(getId());
        target.setUserId(userId);
        target.setUsername(username);
        target.setMessage(message);
        target.setUrl(url);
        target.setUrlType(urlType);
        target.setDatetime(datetime);
        target.setReaded(readed);
        target.setToasted(toasted);
        return target;
    }
}
