package com.renrira.ssms.student.model;

/**
 * One subject's work of a day: the subject and what was given.
 */
public class ClassWork {
    private String subject;
    private String homework;

    public String getSubject() {
        return subject;
    }

    public String getHomework() {
        return homework;
    }
}
