package com.renrira.ssms.student.model;

/**
 * Lectures of one subject: delivered and attended by the student, as numeric text.
 */
public class Lecture {
    private String subject_name;
    private String lecture_delivered;
    private String lecture_attended;

    public String getSubject_name() {
        return subject_name;
    }

    public String getLecture_delivered() {
        return lecture_delivered;
    }

    public String getLecture_attended() {
        return lecture_attended;
    }
}
