package com.renrira.ssms.model;

/**
 * One day of a staff member's or a student's attendance: the date as "yyyy-MM-dd", the status
 * (Present, Absent, Leave, First/Second Half Present, or Holiday with holiday_status "Event" for a
 * school event) and what the status carries.
 */
public class Attendance {
    private String date;
    private String status;
    private String in_time;
    private String out_time;
    private String leave_type_name;
    private String remarks;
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

    public String getRemarks() {
        return remarks;
    }

    public String getHoliday_status() {
        return holiday_status;
    }
}
