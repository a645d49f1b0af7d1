/*
 * Carries one student's row of an exam marks sheet. The parcel holds two longs then four strings,
 * in an order shared by writeToParcel and the Parcel constructor. Only marks and status can change
 * after creation, through their setters.
 */
package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One student's marks in an exam (pk 0 while none are saved); status is "Present" or "Absent".
 * Marks are kept as typed.
 */
public class ExamResult implements Parcelable {
    private long pk;
    private long student_pk;
    private String name;
    private String roll_no;
    /**
     * Marks stay as text, so an empty entry or a non-number passes through unchanged; nothing here
     * parses the value or checks its range.
     */
    private String marks;
    private String status;

    /**
     * No-argument constructor; every field starts at its default, 0 or null.
     */
    public ExamResult() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: pk, student_pk, name, roll_no, marks,
     * status. Swapping two of the string reads would silently swap their values.
     */
    protected ExamResult(Parcel in) {
        pk = in.readLong();
        student_pk = in.readLong();
        name = in.readString();
        roll_no = in.readString();
        marks = in.readString();
        status = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pk);
        dest.writeLong(student_pk);
        dest.writeString(name);
        dest.writeString(roll_no);
        dest.writeString(marks);
        dest.writeString(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExamResult> CREATOR = new Creator<ExamResult>() {
        @Override
        public ExamResult createFromParcel(Parcel in) {
            return new ExamResult(in);
        }

        @Override
        public ExamResult[] newArray(int size) {
            return new ExamResult[size];
        }
    };

    public long getPk() {
        return pk;
    }

    public long getStudent_pk() {
        return student_pk;
    }

    public String getName() {
        return name;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
