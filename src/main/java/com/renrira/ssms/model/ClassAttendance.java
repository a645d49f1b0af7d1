package com.renrira.ssms.model;

/**
 * One class section's attendance on a date (rest/students/attendance). The counts come as numeric
 * text; while attendance_taken is false only student_count means anything.
 */
public class ClassAttendance {
    private long class_section_pk;
    private String class_name;
    private boolean attendance_taken;
    private String present_count;
    private String absent_count;
    private String leave_count;
    private String student_count;

    public long getClass_section_pk() {
        return class_section_pk;
    }

    public String getClass_name() {
        return class_name;
    }

    public boolean isAttendance_taken() {
        return attendance_taken;
    }

    public String getPresent_count() {
        return present_count;
    }

    public String getAbsent_count() {
        return absent_count;
    }

    public String getLeave_count() {
        return leave_count;
    }

    public String getStudent_count() {
        return student_count;
    }
}
