/*
 * Unlike the models that parcel their JSON, this one puts pk, name and checked into the Parcel one
 * by one. writeToParcel and the Parcel constructor must therefore keep the same order: a long,
 * then a string, then one byte.
 */
package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A staff department (rest/staff/departments); the name is its spinner label. Picked departments
 * travel as parcels.
 */
public class Department implements Parcelable {
    private long pk;
    private String name;
    private boolean checked;

    /**
     * This no-argument constructor leaves pk at 0, name null and checked false until the setters
     * fill them.
     */
    public Department() {
    }

    protected Department(Parcel in) {
        pk = in.readLong();
        name = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pk);
        dest.writeString(name);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        // Returns the name alone, so the spinner label is exactly the stored name.
        return name;
    }
}
