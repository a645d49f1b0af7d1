/*
 * A read-only profile whose fields are filled from JSON; nothing in the class sets them. To move
 * between the profile tabs it is written into the Parcel as one JSON string and rebuilt by
 * Util.convert. The nested Transport and every field therefore travel together, with no hand-kept
 * field order.
 */
package com.renrira.ssms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrira.ssms.util.Util;

/**
 * A student's profile as staff see it (rest/students/student_profile), with the parents, contacts,
 * credentials and transport. It travels to the profile tabs as a parcel holding its JSON.
 */
public class StudentProfile implements Parcelable {
    private long pk;
    private String name;
    private String image;
    private String className;
    /**
     * student_profile_pk is kept apart from pk; the class does not relate the two numbers.
     */
    private long student_profile_pk;
    private String father_name;
    private String father_salutation;
    private String father_image;
    private String father_phone;
    private String mother_name;
    private String mother_salutation;
    private String mother_image;
    private String mother_phone;
    private String board_reg_no;
    private String sr_no;
    private String classIncharge;
    /**
     * roll_no is an int here, so a roll number missing from the JSON reads as 0 rather than null.
     */
    private int roll_no;
    /**
     * The date of birth arrives as ready-made text; no date is parsed here.
     */
    private String formatted_dob;
    private String address;
    private String email;
    private String mobile;
    private String category;
    private String cast;
    private String marital_status;
    private String user_name;
    /**
     * user_name and password are part of the JSON that writeToParcel writes, so both travel inside
     * the parcel.
     */
    private String password;
    /**
     * Transport is a nested object in the same JSON; it stays null when the JSON has no transport
     * entry.
     */
    private Transport transport;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The creator below reads this one string back, so the writer and reader must stay paired
        // on the same JSON form.
        dest.writeString(Util.json(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StudentProfile> CREATOR = new Creator<StudentProfile>() {
        @Override
        public StudentProfile createFromParcel(Parcel in) {
            // Reads the single string that writeToParcel wrote and builds a new StudentProfile
            // from it.
            return Util.convert(in.readString(), StudentProfile.class);
        }

        @Override
        public StudentProfile[] newArray(int size) {
            return new StudentProfile[size];
        }
    };

    public long getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getClassName() {
        return className;
    }

    public long getStudent_profile_pk() {
        return student_profile_pk;
    }

    public String getFather_name() {
        return father_name;
    }

    public String getFather_salutation() {
        return father_salutation;
    }

    public String getFather_image() {
        return father_image;
    }

    public String getFather_phone() {
        return father_phone;
    }

    public String getMother_name() {
        return mother_name;
    }

    public String getMother_salutation() {
        return mother_salutation;
    }

    public String getMother_image() {
        return mother_image;
    }

    public String getMother_phone() {
        return mother_phone;
    }

    public String getBoard_reg_no() {
        return board_reg_no;
    }

    public String getSr_no() {
        return sr_no;
    }

    public String getClassIncharge() {
        return classIncharge;
    }

    public int getRoll_no() {
        return roll_no;
    }

    public String getFormatted_dob() {
        return formatted_dob;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCategory() {
        return category;
    }

    public String getCast() {
        return cast;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getPassword() {
        return password;
    }

    public Transport getTransport() {
        return transport;
    }
}
