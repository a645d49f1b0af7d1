/*
 * A read-only receipt row. Every amount, including discount, late charges and balance, is kept as
 * text, so nothing here adds, checks or formats the figures.
 */
package com.renrira.ssms.model;

/**
 * A fee receipt of the school's: the student, class, session and the amounts received.
 */
public class SchoolFeeReceipt {
    private long pk;
    private String name;
    private String class_name;
    private String session;
    private String receipt_no;
    private String payment_mode;
    private String paid_amount;
    private String discount;
    private String late_charges;
    /**
     * balance arrives alongside paid_amount; this class does not derive it from the other amounts.
     */
    private String balance;

    public long getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getSession() {
        return session;
    }

    public String getReceipt_no() {
        return receipt_no;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public String getDiscount() {
        return discount;
    }

    public String getLate_charges() {
        return late_charges;
    }

    public String getBalance() {
        return balance;
    }
}
