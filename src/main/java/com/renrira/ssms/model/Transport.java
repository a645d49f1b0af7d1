/*
 * Holds a student's pick-up and drop legs, each with a time, a registration number and an array of
 * Operator entries, so they can be passed between Android components. Both classes implement
 * Parcelable by hand: writeToParcel writes the fields in a fixed order, the protected Parcel
 * constructor reads them back in that same order, and each static CREATOR builds instances from a
 * Parcel. Neither class has another constructor or any setter, so a first instance comes only from
 * reflective filling such as JSON parsing.
 */
package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student's school bus: pick-up and drop times, vehicles and their operators.
 */
public class Transport implements Parcelable {
    private String name;
    private String pick_time;
    private String pick_registration_no;
    private Operator[] pick_operators;
    private String drop_time;
    private String drop_registration_no;
    private Operator[] drop_operators;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in only one of the two methods shifts every later value.
     */
    protected Transport(Parcel in) {
        name = in.readString();
        pick_time = in.readString();
        pick_registration_no = in.readString();
        // createTypedArray rebuilds each element through Operator.CREATOR and gives null when a
        // null array was written.
        pick_operators = in.createTypedArray(Operator.CREATOR);
        drop_time = in.readString();
        drop_registration_no = in.readString();
        drop_operators = in.createTypedArray(Operator.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(pick_time);
        dest.writeString(pick_registration_no);
        dest.writeTypedArray(pick_operators, flags);
        dest.writeString(drop_time);
        dest.writeString(drop_registration_no);
        dest.writeTypedArray(drop_operators, flags);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR; Android uses it to rebuild a Transport, or
     * an empty array of a given size, from a Parcel.
     */
    public static final Creator<Transport> CREATOR = new Creator<Transport>() {
        @Override
        public Transport createFromParcel(Parcel in) {
            return new Transport(in);
        }

        @Override
        public Transport[] newArray(int size) {
            return new Transport[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPick_time() {
        return pick_time;
    }

    public String getPick_registration_no() {
        return pick_registration_no;
    }

    public Operator[] getPick_operators() {
        return pick_operators;
    }

    public String getDrop_time() {
        return drop_time;
    }

    public String getDrop_registration_no() {
        return drop_registration_no;
    }

    public Operator[] getDrop_operators() {
        return drop_operators;
    }

    /**
     * A driver or attendant of a bus.
     */
    public static class Operator implements Parcelable {
        private String name;
        private String designation;
        private String mobile;

        /**
         * Same rule as Transport: the read order here must mirror writeToParcel below, that is
         * name, designation, then mobile.
         */
        protected Operator(Parcel in) {
            name = in.readString();
            designation = in.readString();
            mobile = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(designation);
            dest.writeString(mobile);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Operator> CREATOR = new Creator<Operator>() {
            @Override
            public Operator createFromParcel(Parcel in) {
                return new Operator(in);
            }

            @Override
            public Operator[] newArray(int size) {
                return new Operator[size];
            }
        };

        public String getName() {
            return name;
        }

        public String getDesignation() {
            return designation;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
