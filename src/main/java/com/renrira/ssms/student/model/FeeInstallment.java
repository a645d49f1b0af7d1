package com.renrira.ssms.student.model;

/**
 * An unpaid installment. due is true once its due date ("yyyy-MM-dd") has been reached.
 */
public class FeeInstallment {
    private String due_date;
    private double amount;
    private boolean due;

    public String getDue_date() {
        return due_date;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isDue() {
        return due;
    }
}
