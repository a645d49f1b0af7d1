package com.renrira.ssms.model;

/**
 * A head of a fee receipt: its name, the period it was due for (none for an extra head) and amount.
 */
public class FeeReceiptLineItem {
    private String head;
    private String period;
    private String amount;
    private boolean extra;

    public String getHead() {
        return head;
    }

    public String getPeriod() {
        return period;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isExtra() {
        return extra;
    }
}
