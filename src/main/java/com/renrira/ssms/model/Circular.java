package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.renrira.ssms.util.Util;

/**
 * A circular (rest/communication/circular): publish_date as shown ("05 Jan 2026"), an HTML
 * description, and whether students and parents see it too (public). It travels as a parcel of its
 * JSON.
 */
public class Circular implements Parcelable {
    private long pk;
    private String title;
    private String publish_date;
    private String description;
    @SerializedName("public")
    private boolean isPublic;
    private CircularAttachment[] attachments;

    public long getPk() {
        return pk;
    }

    public String getTitle() {
        return title;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public CircularAttachment[] getAttachments() {
        return attachments;
    }

    /** The row of the circular list. */
    @Override
    public String toString() {
        return title + "\n" + publish_date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Util.json(this));
    }

    public static final Creator<Circular> CREATOR = new Creator<Circular>() {
        @Override
        public Circular createFromParcel(Parcel in) {
            return Util.convert(in.readString(), Circular.class);
        }

        @Override
        public Circular[] newArray(int size) {
            return new Circular[size];
        }
    };
}
