package com.renrira.ssms.student.model;

/**
 * One of the student's leave applications: its days (yyyy-MM-dd), reason and status.
 */
public class LeaveRequest {
    private String from_date;
    private String to_date;
    private String reason;
    private String status;

    public String getFrom_date() {
        return from_date;
    }

    public String getTo_date() {
        return to_date;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }
}
