/*
 * Holds a read-only thread summary. To pass it between screens it is written into a Parcel as one
 * JSON string and rebuilt from that string, so the parcel form follows the JSON field names rather
 * than a hand-kept field order.
 */
package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrira.ssms.util.Util;

/**
 * A communication thread (rest/communication/communications): user_* is the other party,
 * receiver_name whom the thread was sent to, date the last message's epoch ms, status "unread" or
 * "read". It travels as a parcel of its JSON.
 */
public class Communication implements Parcelable {
    private long pk;
    private long user_pk;
    private String user_name;
    private String user_image;
    private String receiver_name;
    private String subject;
    /**
     * Epoch milliseconds held as a long; any caller that formats or compares it must treat it as
     * milliseconds, not seconds.
     */
    private long date;
    private boolean hasAttachment;
    private boolean composed;
    private String status;

    public long getPk() {
        return pk;
    }

    public long getUser_pk() {
        return user_pk;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public String getSubject() {
        return subject;
    }

    public long getDate() {
        return date;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public boolean isComposed() {
        return composed;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing and reading both go through Util's JSON methods, so any field left out of the
        // JSON text would be lost across the parcel.
        dest.writeString(Util.json(this));
    }

    public static final Creator<Communication> CREATOR = new Creator<Communication>() {
        @Override
        public Communication createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote and builds a new Communication
            // from it.
            return Util.convert(in.readString(), Communication.class);
        }

        @Override
        public Communication[] newArray(int size) {
            return new Communication[size];
        }
    };
}
