/*
 * Holds one timetable row, read in or rebuilt from a Parcel. The parcel carries the six strings in
 * a fixed order, and toString builds the text that a teacher's timetable list shows for the row.
 */
package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One period of a day's timetable, e.g. period "1", 08:00 to 08:40, Mathematics, its teacher (a class's
 * timetable) or its class (a teacher's timetable, whose list shows the period's text).
 */
public class Period implements Parcelable {
    private String period;
    private String start_time;
    private String end_time;
    private String subject;
    private String teacher;
    private String class_name;

    /**
     * Must read in the same order writeToParcel writes: period, start_time, end_time, subject,
     * teacher, class_name. A string read out of place lands in the wrong field without any error.
     */
    protected Period(Parcel in) {
        period = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        subject = in.readString();
        teacher = in.readString();
        class_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(period);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(subject);
        dest.writeString(teacher);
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

    public String getPeriod() {
        return period;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeacher() {
        return teacher;
    }

    @Override
    public String toString() {
        // For period "1", 08:00 to 08:40, Mathematics, class "VIII-A" this gives "Period 1  08:00
        // - 08:40", a new line, then "Mathematics (VIII-A)". The teacher is left out, and any null
        // field prints as "null".
        return "Period " + period + "  " + start_time + " - " + end_time + "\n" + subject + " (" + class_name + ")";
    }
}
