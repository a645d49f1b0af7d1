package com.renrira.ssms.model;

/**
 * One day of a staff member's attendance (rest/staff/all_staff_attendance): the date as
 * "yyyy-MM-dd", the status (Present, Absent, Leave, Holiday or a half day) and what the status
 * carries.
 */
public class Attendance {
    private String date;
    private String status;
    private String in_time;
    private String out_time;
    private String leave_type_name;
    private String holiday_status;

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getIn_time() {
        return in_time;
    }

    public String getOut_time() {
        return out_time;
    }

    public String getLeave_type_name() {
        return leave_type_name;
    }

    public String getHoliday_status() {
        return holiday_status;
    }
}
