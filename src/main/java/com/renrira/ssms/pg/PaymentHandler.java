package com.renrira.ssms.pg;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.student.model.StudentFeeInstallmentDetail;

/**
 * One payment gateway. The fee screen hands it the fee to pay and calls makePayment; the gateway's
 * answer comes back to that screen, which sends it to the server for verification.
 */
public abstract class PaymentHandler {

    private BaseActivity activity;
    private StudentFeeInstallmentDetail pendingFeeDetail;
    private String feeType;
    /**
     * The last selected installment's index, or -1 when none is selected.
     */
    private int selectedInstallmentNo = -1;

    public BaseActivity getActivity() {
        return activity;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public StudentFeeInstallmentDetail getPendingFeeDetail() {
        return pendingFeeDetail;
    }

    public void setPendingFeeDetail(StudentFeeInstallmentDetail pendingFeeDetail) {
        this.pendingFeeDetail = pendingFeeDetail;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public int getSelectedInstallmentNo() {
        return selectedInstallmentNo;
    }

    public void setSelectedInstallmentNo(int selectedInstallmentNo) {
        this.selectedInstallmentNo = selectedInstallmentNo;
    }

    public abstract void makePayment();

    /**
     * The gateway's result intent as JSON.
     */
    public abstract JsonObject getFormattedData(Intent intent);

    public abstract String getGatewayID();
}
