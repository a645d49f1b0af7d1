package com.renrira.ssms.student.model;

/**
 * The student's marks in one exam: marks (null when none) out of max_marks, and the status
 * (Present, Absent).
 */
public class StudentExamResult {
    private long exam_pk;
    private String exam_name;
    private Double marks;
    private double max_marks;
    private String status;

    public long getExam_pk() {
        return exam_pk;
    }

    public String getExam_name() {
        return exam_name;
    }

    public Double getMarks() {
        return marks;
    }

    public double getMax_marks() {
        return max_marks;
    }

    public String getStatus() {
        return status;
    }
}
