/*
 * Value of one notification entry, filled without any shown constructor; only the read flag can
 * change after creation, through setRead.
 */
package com.renrira.ssms.model;

/**
 * A notification of the user's list (type: a Constants.NotificationType value).
 */
public class ZNotification {
    private long pk;
    private String type;
    private String title;
    private String body;
    private String image;
    private long timestamp;
    private boolean read;

    public long getPk() {
        return pk;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImage() {
        return image;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Changes only this object; nothing in this class tells the server.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
