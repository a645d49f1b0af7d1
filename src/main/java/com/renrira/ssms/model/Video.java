/*
 * Parcelable by hand: writeToParcel writes title then link, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A video of a gallery: its title and the link that plays it. */
public class Video implements Parcelable {
    private String title;
    private String link;

    /**
     * Read order must match writeToParcel; swapping these two reads would silently swap title and
     * link.
     */
    protected Video(Parcel in) {
        title = in.readString();
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
