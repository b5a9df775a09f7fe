/*
 * Plain holder of one platform message with no logic. It names its user by both id and name and
 * holds its text and link, the link's type as an int, when it came, and two read-state flags.
 */
package com.fr.decision.system.bean.message;

import java.util.Date;

/**
 * A message to one user, shown in the platform: its text, where it leads, when it came, and
 * whether the user read it and was shown it as a toast.
 */
public class Message {

    private String id;
    private String userId;
    /**
     * Stored beside userId; nothing here keeps the two in agreement.
     */
    private String username;
    private String message;
    private String url;
    /**
     * Starts as MessageUrlType.NONE in its int form, so a message without a link needs no setter
     * call.
     */
    private int urlType = MessageUrlType.NONE.toInt();
    private Date datetime;
    /**
     * Both flags start false, so a new message is unread and not yet toasted.
     */
    private boolean readed;
    private boolean toasted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isToasted() {
        return toasted;
    }

    public void setToasted(boolean toasted) {
        this.toasted = toasted;
    }
}
