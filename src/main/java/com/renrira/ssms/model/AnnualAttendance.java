package com.renrira.ssms.model;

/**
 * A student's attendance totals for the session; a half day counts 0.5 ("12.5").
 */
public class AnnualAttendance {
    private String present_count;
    private String absent_count;
    private String leave_count;

    public String getPresent_count() {
        return present_count;
    }

    public String getAbsent_count() {
        return absent_count;
    }

    public String getLeave_count() {
        return leave_count;
    }
}
