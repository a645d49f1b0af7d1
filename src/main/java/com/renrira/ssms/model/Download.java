package com.renrira.ssms.model;

import android.os.Parcelable;

public class Download {
    private long pk;
    private String attachment;
    private String file_pk;
    private String title;
    private long created_on;

    /**
     * Copies element by element into a new array. Every non-null element must be a Download, or
     * arraycopy throws ArrayStoreException. Nulls copy as null, an empty input gives an empty
     * array, and a null input throws NullPointerException.
     */
    public static Download[] toObjects(Parcelable[] parcelables) {
        Download[] objects = new Download[parcelables.length];
        System.arraycopy(parcelables, 0, objects, 0, parcelables.length);
        return objects;
    }

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getFile_pk() {
        return file_pk;
    }

    public void setFile_pk(String file_pk) {
        this.file_pk = file_pk;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreated_on() {
        return created_on;
    }

    public void setCreated_on(long created_on) {
        this.created_on = created_on;
    }
}
