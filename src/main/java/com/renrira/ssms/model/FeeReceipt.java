package com.renrira.ssms.model;

import java.util.List;

/**
 * One of a student's fee receipts: its date split for the badge (day, month, year), total amount,
 * heads, and who received it in which mode.
 */
public class FeeReceipt {
    private long pk;
    private String receipt_no;
    private String day;
    private String month;
    private String year;
    private String amount;
    private String mode;
    private String receipt_by;
    private List<FeeReceiptLineItem> heads;

    /**
     * True when there is nothing for the footer to show: no receiver and no payment mode.
     */
    public boolean isFooterDataEmpty() {
        return (receipt_by == null || receipt_by.isEmpty()) && (mode == null || mode.isEmpty());
    }

    public long getPk() {
        return pk;
    }

    public String getReceipt_no() {
        return receipt_no;
    }

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getAmount() {
        return amount;
    }

    public String getMode() {
        return mode;
    }

    public String getReceipt_by() {
        return receipt_by;
    }

    public List<FeeReceiptLineItem> getHeads() {
        return heads;
    }
}
