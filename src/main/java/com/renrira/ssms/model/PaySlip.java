package com.renrira.ssms.model;

import com.renrira.ssms.util.Util;

import java.util.Date;

/**
 * A staff member's pay slip of one month (date: the month's first day, "yyyy-MM-dd").
 */
public class PaySlip {
    private String date;
    private double totalEarning;
    private double totalDeduction;
    private double totalPayable;

    public Date getDate() {
        return Util.convertToDate(date);
    }

    public double getTotalEarning() {
        return totalEarning;
    }

    public double getTotalDeduction() {
        return totalDeduction;
    }

    public double getTotalPayable() {
        return totalPayable;
    }
}
