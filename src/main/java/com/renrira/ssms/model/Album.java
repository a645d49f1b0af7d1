package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A photo album of the gallery. A pk of zero or less is an album made on the device and not yet
 * saved; images may be null until they are loaded.
 */
public class Album implements Parcelable {
    private long pk;
    private String title;
    private String date;
    private List<AlbumImage> images;

    public Album() {
    }

    protected Album(Parcel in) {
        pk = in.readLong();
        title = in.readString();
        date = in.readString();
        images = in.createTypedArrayList(AlbumImage.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pk);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeTypedList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public long getPk() {
        return pk;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public List<AlbumImage> getImages() {
        return images;
    }

    public void setImages(List<AlbumImage> images) {
        this.images = images;
    }
}
