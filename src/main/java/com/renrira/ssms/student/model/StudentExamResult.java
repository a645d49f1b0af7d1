package com.renrira.ssms.student.model;

/**
 * The student's result in one subject of one exam.
 */
public class StudentExamResult {
    private long exam_pk;
    private String exam_name;
    private String subject;
    private String marks;
    private String max_marks;
    private String grade;

    public long getExam_pk() {
        return exam_pk;
    }

    public String getExam_name() {
        return exam_name;
    }

    public String getSubject() {
        return subject;
    }

    public String getMarks() {
        return marks;
    }

    public String getMax_marks() {
        return max_marks;
    }

    public String getGrade() {
        return grade;
    }
}
