package com.renrira.ssms.model;

/**
 * One subject's homework or classwork text of a class on a date (pk 0 while nothing is saved).
 */
public class HomeworkSubject {
    private int pk;
    private String subject_name;
    private String homework;

    public int getPk() {
        return pk;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getHomework() {
        return homework;
    }

    public void setHomework(String homework) {
        this.homework = homework;
    }
}
