package com.renrira.ssms.common.model;

/**
 * A user who is a person (a student or a staff member), with a date of birth.
 */
public class Person extends User {
    private String dob;
    private boolean birthday_shown;

    public String getDob() {
        return dob;
    }

    public boolean isBirthday_shown() {
        return birthday_shown;
    }
}
