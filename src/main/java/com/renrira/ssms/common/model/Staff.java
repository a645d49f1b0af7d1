package com.renrira.ssms.common.model;

/**
 * A staff member: a signed-in teacher or admin, or a row of the staff lists.
 */
public class Staff extends Person {
    private String designation;
    private String code;
    private String department;

    public String getDesignation() {
        return designation;
    }

    public String getCode() {
        return code;
    }

    public String getDepartment() {
        return department;
    }
}
