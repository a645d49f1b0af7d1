package com.renrira.ssms.model;

/**
 * A day of a student's attendance ("yyyy-MM-dd"): Present, Absent, Leave, First/Second Half
 * Present, or Holiday (holiday_status "Event" for a school event).
 */
public class Attendance {
    private String date;
    private String status;
    private String remarks;
    private String holiday_status;

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getHoliday_status() {
        return holiday_status;
    }
}
