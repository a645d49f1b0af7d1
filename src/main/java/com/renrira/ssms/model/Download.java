/*
 * Carries a downloadable item between Android components as a Parcelable: its id, attachment, file
 * id, title and creation time. A Parcel holds no field names, so writeToParcel and the Parcel
 * constructor must handle the fields in the same order and with the same types.
 */
package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Download implements Parcelable {
    private long pk;
    private String attachment;
    private String file_pk;
    private String title;
    private long created_on;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go in at the
     * same position in both methods.
     */
    protected Download(Parcel in) {
        pk = in.readLong();
        attachment = in.readString();
        file_pk = in.readString();
        title = in.readString();
        created_on = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pk);
        dest.writeString(attachment);
        dest.writeString(file_pk);
        dest.writeString(title);
        dest.writeLong(created_on);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };

    /**
     * Copies a Parcelable array, such as one from getParcelableArrayExtra, into a typed Download
     * array. System.arraycopy throws ArrayStoreException if any element is not a Download, and a
     * null input throws NullPointerException.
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
