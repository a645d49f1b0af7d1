package com.renrira.ssms.model;

/**
 * A staff member's attendance on one date, with the staff member (rest/staff/staff_on_leave).
 */
public class AllStaffAttendance extends Attendance {
    private String name;
    private String image;
    private String designation;
    private String department;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDepartment() {
        return department;
    }
}
