package com.renrira.ssms.model;

/**
 * A student whose birthday is near; des tells the class and the day.
 */
public class StudentBirthday {
    private String name;
    private String des;
    private String image;

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public String getImage() {
        return image;
    }
}
