package com.renrira.ssms.student.model;

import java.util.List;

/**
 * A student's pending fee of one fee type: the unpaid installments of this session, the dues of
 * previous sessions and the late fee. payableAmount is not sent by the server; the screen works it
 * out from the selection.
 */
public class StudentFeeInstallmentDetail {
    private List<FeeInstallment> installments;
    private List<PreviousFee> previous_fee;
    private double late_fee;
    private transient double payableAmount;

    public List<FeeInstallment> getInstallments() {
        return installments;
    }

    public List<PreviousFee> getPrevious_fee() {
        return previous_fee;
    }

    public double getLate_fee() {
        return late_fee;
    }

    public double getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(double payableAmount) {
        this.payableAmount = payableAmount;
    }
}
