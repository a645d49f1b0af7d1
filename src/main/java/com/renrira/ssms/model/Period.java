package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One period of a day's timetable; its text is the row of the day's list.
 */
public class Period implements Parcelable {
    private String name;
    private String start_time;
    private String end_time;
    private String subject_name;
    private String class_name;

    protected Period(Parcel in) {
        name = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        subject_name = in.readString();
        class_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(subject_name);
        dest.writeString(class_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Period> CREATOR = new Creator<Period>() {
        @Override
        public Period createFromParcel(Parcel in) {
            return new Period(in);
        }

        @Override
        public Period[] newArray(int size) {
            return new Period[size];
        }
    };

    @Override
    public String toString() {
        return name + "  " + start_time + " - " + end_time + "\n" + subject_name + " (" + class_name + ")";
    }
}
