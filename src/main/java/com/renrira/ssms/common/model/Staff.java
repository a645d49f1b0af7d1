package com.renrira.ssms.common.model;

import com.renrira.ssms.model.Attendance;

/**
 * A staff member: a signed-in teacher or admin, or a row of the staff lists. A profile
 * (rest/staff/staff_profile) adds the account's credentials and the days of leave.
 */
public class Staff extends Person {
    private String designation;
    private String code;
    private String department;
    private String mobile;
    private String email;
    private String user_name;
    private String password;
    private Attendance[] leaves;

    public String getDesignation() {
        return designation;
    }

    public String getCode() {
        return code;
    }

    public String getDepartment() {
        return department;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getPassword() {
        return password;
    }

    public Attendance[] getLeaves() {
        return leaves;
    }
}
