package com.renrira.ssms.model;

/**
 * A student of the signed-in student's class section.
 */
public class Classmate {
    private String name;
    private String image;
    private String roll_no;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getRoll_no() {
        return roll_no;
    }
}
