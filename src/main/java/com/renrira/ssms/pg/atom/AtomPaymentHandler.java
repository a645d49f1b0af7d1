/*
 * Runs a fee payment through the Atom gateway in two stages. First makePayment asks the app server
 * to start a fee transaction for the selected fee and installment. On success it launches the Atom
 * PayActivity with the returned parameters, using request code 102. getFormattedData turns the
 * response arrays that come back in an Intent into a JSON object. The activity and fee selection
 * come from the PaymentHandler base class.
 */
package com.renrira.ssms.pg.atom;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.atom.mobilepaymentsdk.PayActivity;
import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.AtomParams;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.pg.PaymentHandler;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.model.StudentFeeInstallmentDetail;
import com.renrira.ssms.util.Util;

import retrofit2.Call;
import retrofit2.Response;

public class AtomPaymentHandler extends PaymentHandler {

    public static final String GATEWAY = "atom";

    @Override
    public void makePayment() {
        BaseActivity activity = getActivity();
        StudentFeeInstallmentDetail selectedFee = getPendingFeeDetail();
        // A negative index means no single installment is chosen, so the due date is sent as null
        // and the number as -1. Otherwise both come from that installment: index 2 sends the due
        // date of installments.get(2) and the number 2.
        int selectedInstallmentNo = getSelectedInstallmentNo();
        Student student = Util.getStudent(activity);

        AppService appService = ServiceLoader.createService(AppService.class);
        String title = student.getName();
        String fee = Util.formatNumber(selectedFee.getPayableAmount());
        // The student name is sent twice, once with spaces turned into underscores, so a name A B
        // goes out as A_B and as A B.
        Call<ZResponse> call = appService.startFeeTransaction("mobile",student.getToken(),
                GATEWAY, fee,
                title.replace(' ', '_'), title,
                (selectedInstallmentNo >= 0) ? selectedFee.getInstallments().get(selectedInstallmentNo).getDue_date() : null,
                (selectedInstallmentNo >= 0)?selectedInstallmentNo:-1,
                getFeeType());
        activity.showProgress("initialising payment..");
        // The progress dialog shown just above is hidden on every path: on success before the
        // gateway launches, and in both failure callbacks after their toast.
        call.enqueue(new CallbackHandlerImpl<AtomParams>(activity,true, true, AtomParams.class) {
            @Override
            protected void success(AtomParams params) {
                activity.hideProgress();
                // This calls the private overload that takes AtomParams, not the override, so no
                // second server request is made.
                makePayment(params);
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

    @Override
    public JsonObject getFormattedData(Intent intent) {
        // The gateway's response arrives as two parallel string arrays, with key i paired with
        // value i. If either array is missing, an empty object is returned.
        String[] keyArray, valueArray;
        keyArray = intent.getStringArrayExtra("responseKeyArray");
        valueArray = intent.getStringArrayExtra("responseValueArray");
        JsonObject object = new JsonObject();
        if(keyArray != null && valueArray != null) {
            for(int i = 0; i < keyArray.length; i++) {
                object.addProperty(keyArray[i], valueArray[i]);
            }
        }
        return object;
    }

    private void makePayment(AtomParams params) {
        Log.e("AtomParams", params.toString());
        Intent intent = new Intent(getActivity(), PayActivity.class);

        // vendor_id fills both merchantId and loginid, and the amount fills both txnscamt and amt.
        intent.putExtra("merchantId",params.getVendor_id());
        intent.putExtra("txnscamt",params.getAmount());
        intent.putExtra("loginid",params.getVendor_id());
        intent.putExtra("password",params.getPassword());
        intent.putExtra("prodid",params.getProduct_id());
        intent.putExtra("txncurr",params.getTxncurr());
        intent.putExtra("clientcode",encodeBase64(params.getClientcode()));
        intent.putExtra("custacc",params.getCustacc());
        intent.putExtra("amt",params.getAmount());
        intent.putExtra("txnid",params.getOrder_id());
        intent.putExtra("date",params.getDate());
        intent.putExtra("bankid","");
        intent.putExtra("discriminator",params.getDiscriminator());
        intent.putExtra("signature_request",params.getSignature_request());
        intent.putExtra("signature_response",params.getSignature_response());
        intent.putExtra("ru",params.getRu());
        // Request code 102 identifies this launch when its result comes back to the activity's
        // onActivityResult.
        getActivity().startActivityForResult(intent, 102);
    }

    /**
     * Encodes the code's bytes, in the platform default charset, as Base64 with no line breaks
     * (NO_WRAP). If encoding throws, as it does for a null code, the error is printed and null is
     * returned, so the clientcode extra becomes null.
     */
    private String encodeBase64(String clientcode) {
        String encodedStr=null;
        System.out.println("[encodeBase64] Base64 encode : "+clientcode);
        try {
            encodedStr = Base64.encodeToString(clientcode.getBytes(), Base64.NO_WRAP);

        } catch (Exception e) {
            System.out.println("Unable to decode : "+e);
        }
        return encodedStr;
    }

    @Override
    public String getGatewayID() {
        return GATEWAY;
    }
}
