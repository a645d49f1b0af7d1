/*
 * Starts a Razorpay payment for the fee stored on the handler. makePayment reads the activity, fee
 * detail, installment index and fee type set through PaymentHandler, asks the server through
 * startFeeTransaction to open a transaction, then opens Razorpay Checkout with the options the
 * server returns. setActivity and setPendingFeeDetail must be called first, since makePayment
 * dereferences both. getFormattedData returns an empty object.
 */
package com.renrira.ssms.pg.razorpay;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.pg.PaymentHandler;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.model.StudentFeeInstallmentDetail;
import com.renrira.ssms.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Razorpay gateway. The server makes the order (start_fee_transaction answers the key and the
 * checkout options); Razorpay's Checkout answers the activity through its
 * PaymentResultWithDataListener methods.
 */
public class RazorpayPaymentHandler extends PaymentHandler {

    public static final String GATEWAY = "razorpay";

    @Override
    public void makePayment() {
        BaseActivity activity = getActivity();
        StudentFeeInstallmentDetail selectedFee = getPendingFeeDetail();
        // -1 means no installment was chosen; then due_date is sent as null and installment_no as
        // -1.
        int selectedInstallmentNo = getSelectedInstallmentNo();
        Student student = Util.getStudent(activity);

        AppService appService = ServiceLoader.createService(AppService.class);
        String title = student.getName();
        // customer_id is the student's name with spaces turned into underscores, for example "A B"
        // gives "A_B"; customer_name keeps the spaces. Any negative index, such as -3, is sent as
        // -1.
        Call<ZResponse> call = appService.startFeeTransaction("mobile", student.getToken(),
                GATEWAY, Util.formatNumber(selectedFee.getPayableAmount()),
                title.replace(' ', '_'), title,
                (selectedInstallmentNo >= 0) ? selectedFee.getInstallments().get(selectedInstallmentNo).getDue_date() : null,
                (selectedInstallmentNo >= 0) ? selectedInstallmentNo : -1,
                getFeeType());
        // The progress shown here is hidden in each callback below, on success and on both kinds
        // of failure.
        activity.showProgress("initialising payment..");
        call.enqueue(new CallbackHandlerImpl<JsonObject>(activity, true, true, JsonObject.class) {
            @Override
            protected void success(JsonObject order) {
                activity.hideProgress();
                try {
                    // key, order_id, amount (paise), currency, name, description
                    JSONObject options = new JSONObject(order.toString());
                    Checkout checkout = new Checkout();
                    checkout.setKeyID(options.getString("key"));
                    checkout.open(activity, options);
                } catch (JSONException e) {
                    Toast.makeText(activity, "Server Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                Toast.makeText(activity, "Server Error", Toast.LENGTH_SHORT).show();
                activity.hideProgress();
            }

            @Override
            protected void failure(Throwable t) {
                Toast.makeText(activity, "Server Error", Toast.LENGTH_SHORT).show();
                activity.hideProgress();
            }
        });
    }

    /**
     * Razorpay answers through the activity's listener methods, not a result intent.
     */
    @Override
    public JsonObject getFormattedData(Intent intent) {
        return new JsonObject();
    }

    @Override
    public String getGatewayID() {
        return GATEWAY;
    }
}
