/*
 * Uses the same field-by-field parcel as Department: a long pk, a string name, then a byte for
 * checked. It has no public constructor and no setters for pk or name, so only checked can change
 * after an instance exists.
 */
package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A staff category (rest/staff/staff_categories); picked categories travel as parcels.
 */
public class DepartmentCat implements Parcelable {
    private long pk;
    private String name;
    private boolean checked;

    protected DepartmentCat(Parcel in) {
        pk = in.readLong();
        name = in.readString();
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

    public static final Creator<DepartmentCat> CREATOR = new Creator<DepartmentCat>() {
        @Override
        public DepartmentCat createFromParcel(Parcel in) {
            return new DepartmentCat(in);
        }

        @Override
        public DepartmentCat[] newArray(int size) {
            return new DepartmentCat[size];
        }
    };

    public long getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * checked holds the picker's selection and is written into the parcel, so a picked category
     * arrives still marked.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
