/*
 * Carries one image's fields between screens as a Parcelable. The Parcel constructor reads them in
 * exactly the order writeToParcel writes them: pk, image, image_type, title, index.
 */
package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of an album: its URL, or a local file path while its pk is zero or less (not yet
 * saved), and its position in the album.
 */
public class AlbumImage implements Parcelable {
    private long pk;
    private String image;
    private String image_type;
    private String title;
    private int index;

    public AlbumImage() {
    }

    /**
     * The reads must keep writeToParcel's order and types, because a Parcel has no field names; a
     * field added to one side must be added to the other at the same place.
     */
    protected AlbumImage(Parcel in) {
        pk = in.readLong();
        image = in.readString();
        image_type = in.readString();
        title = in.readString();
        index = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pk);
        dest.writeString(image);
        dest.writeString(image_type);
        dest.writeString(title);
        dest.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumImage> CREATOR = new Creator<AlbumImage>() {
        @Override
        public AlbumImage createFromParcel(Parcel in) {
            return new AlbumImage(in);
        }

        @Override
        public AlbumImage[] newArray(int size) {
            return new AlbumImage[size];
        }
    };

    public long getPk() {
        return pk;
    }

    /**
     * Setting a pk above zero marks the image as saved, so image is then expected to hold its URL
     * rather than a device path.
     */
    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
