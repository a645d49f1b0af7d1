/*
 * Each student row is read in or rebuilt from a Parcel, and afterwards only name, mobile,
 * father_name and checked can change. The parcel holds one long, five strings and a byte, in an
 * order shared by writeToParcel and the Parcel constructor.
 */
package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the school's student lists and pickers (rest/students/students); picked students travel
 * as parcels. className is the class and section, e.g. "VIII-A".
 */
public class Student implements Parcelable {
    private long pk;
    private String name;
    private String image;
    private String className;
    private String mobile;
    private String father_name;
    /**
     * checked is the picker's selection; it is written into the parcel, so a picked student
     * arrives still marked.
     */
    private boolean checked;

    protected Student(Parcel in) {
        pk = in.readLong();
        name = in.readString();
        image = in.readString();
        className = in.readString();
        mobile = in.readString();
        father_name = in.readString();
        // Any non-zero byte reads back as true; writeToParcel writes only 1 or 0.
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is pk, name, image, className, mobile, father_name, then the checked
        // byte. A new field must go in at the same place in both this method and the Parcel
        // constructor.
        dest.writeLong(pk);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(className);
        dest.writeString(mobile);
        dest.writeString(father_name);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };

    public long getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public String getClassName() {
        return className;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFather_name() {
        return father_name;
    }

    public void setFather_name(String father_name) {
        this.father_name = father_name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
