package com.renrira.ssms.student.model;

/**
 * The amount still owed for an earlier session.
 */
public class PreviousFee {
    private String session;
    private double amount;

    public String getSession() {
        return session;
    }

    public double getAmount() {
        return amount;
    }
}
