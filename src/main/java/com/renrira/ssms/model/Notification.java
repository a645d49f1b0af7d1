/*
 * A plain holder whose four text fields can all be set, so a notification can be built in code as
 * well as read from stored data. Nothing in it is checked or derived.
 */
package com.renrira.ssms.model;

/**
 * A one-time alert of the stored profile, or the user's birthday greeting.
 */
public class Notification {
    private String name;
    private String image;
    private String title;
    private String message;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
