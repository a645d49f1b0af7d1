package com.renrira.ssms.model;

/**
 * A staff member whose birthday falls this month: name, photo and a line such as "03 Dec · PGT
 * Physics".
 */
public class StaffBirthday {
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
