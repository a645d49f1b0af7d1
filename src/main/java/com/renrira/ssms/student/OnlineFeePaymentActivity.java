/*
 * Shows a student's outstanding fees, lets them choose how many upcoming installments to include
 * and which payment gateway to use, then hands the payment to a PaymentHandler and has the server
 * verify the result. onCreate sets up the gateway views from the app setting. If the launch
 * options list more than one fee head, it asks for a fee type before calling fetchData; otherwise
 * it loads the default type straight away. fetchData stores the detail in data and sets
 * minInstallmentNo and selectedMaxInstallmentIndex, which the list click handler and
 * calculatePayableAmount share, and updateView recomputes the total whenever either changes.
 * Gateway results arrive through onActivityResult or the Razorpay listener callbacks, and each of
 * these calls sendResponseToServer, which opens a success or failure screen.
 */
package com.renrira.ssms.student;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.AppSetting;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.pg.PaymentGatewayRegistry;
import com.renrira.ssms.pg.PaymentHandler;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.adapter.PreviousYearFeeAdapter;
import com.renrira.ssms.student.adapter.StudentFeeInstallmentAdapter;
import com.renrira.ssms.student.model.FeeInstallment;
import com.renrira.ssms.student.model.PreviousFee;
import com.renrira.ssms.student.model.StudentFeeInstallmentDetail;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class OnlineFeePaymentActivity extends BaseActivity implements PaymentResultWithDataListener {

    /**
     * Minimum payable amount; checkError and updatePayNowButtonState both refuse a total below it,
     * and the toast shows it cast to int.
     */
    private final double amount = 100.00;
    private TextView payableAmountView;
    private ListView prevYearFeeViewGrid;
    private ListView currentYearFeeGridView;
    private PreviousYearFeeAdapter previousYearFeeAdapter;
    private StudentFeeInstallmentAdapter feeInstallmentAdapter;
    private MaterialButton payNowButton;
    private View feeLayout;
    /**
     * Null until a gateway view is tapped or exactly one gateway is configured; the pay button
     * stays disabled while it is null.
     */
    private PaymentHandler selectedPaymentGateway;
    /**
     * Zero-based index of the last installment included in the payment; -1 means none are
     * included.
     */
    private int selectedMaxInstallmentIndex = -1;
    /**
     * A gateway's view is shown only when its key here matches both an entry of
     * R.array.payment_gateways and a name in the app setting.
     */
    private Map<String, View> gatewayViewMap = new HashMap<>();
    private StudentFeeInstallmentDetail data;
    /**
     * Index of the last installment in the leading run of due installments; -1 when there are no
     * installments.
     */
    private int minInstallmentNo = -1;


    private MaterialAlertDialogBuilder askFeeTypeAlert;
    /**
     * HashMap, so the dialog's labels follow hash order, not the order of fee_heads in the options
     * JSON.
     */
    private Map<String, String> feeTypechoices = new HashMap<>(); //id, label
    /**
     * Stays true until OK is pressed in the fee type dialog; Cancel closes the activity only while
     * it is still true.
     */
    private boolean isOpenOnFirstTime;
    /**
     * Sent to the server as the fee type; replaced by the chosen fee head id.
     */
    private String selectedFeeType = "general fee";
    private int selectedFeeTypeIndex = -1; //none selected
    private Button dialogOkButton = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_fee_payment);
        setTitle("", true);
        isOpenOnFirstTime = true;

        askFeeTypeAlert = new MaterialAlertDialogBuilder(this);

        askFeeTypeAlert.setTitle("Select which fee you want to pay");


        payableAmountView = findViewById(R.id.payable_amount);
        previousYearFeeAdapter = new PreviousYearFeeAdapter(this);
        feeInstallmentAdapter = new StudentFeeInstallmentAdapter(this);
        prevYearFeeViewGrid = findViewById(R.id.pre_year_fee_view);
        feeLayout = findViewById(R.id.fee_layout);
        payNowButton = findViewById(R.id.pay_now);

        // Kept hidden until updateView receives loaded data.
        feeLayout.setVisibility(View.INVISIBLE);

        prevYearFeeViewGrid.setAdapter(previousYearFeeAdapter);


        currentYearFeeGridView = findViewById(R.id.current_year_fee_view);
        currentYearFeeGridView.setAdapter(feeInstallmentAdapter);
        currentYearFeeGridView.setOnItemClickListener((parent, view, position, id) ->
        {
            // Rows after the due range toggle: tapping the current last selected row drops it, and
            // tapping any other row moves the selection end to it. Tapping a due row resets to
            // minInstallmentNo, so due installments cannot be deselected. Example with min 1 and
            // selection 3: tap 3 gives 2, tap 5 gives 5, tap 0 gives 1.
            if (position > minInstallmentNo) {
                if (selectedMaxInstallmentIndex == position) {
                    selectedMaxInstallmentIndex = position - 1;
                } else {
                    selectedMaxInstallmentIndex = position;
                }
            } else {
                selectedMaxInstallmentIndex = minInstallmentNo;
            }
            // Reads the field, so taps before any data loads do nothing here because updateView
            // returns on null.
            updateView(data);
        });


        View payuView = findViewById(R.id.pay_u_biz_view);
        View atomView = findViewById(R.id.atom_view);
        View juspayView = findViewById(R.id.juspay_view);
        View razorpayView = findViewById(R.id.razorpay_view);
        View noPaymentView = findViewById(R.id.no_payment_gateway);

        gatewayViewMap.put("payu", payuView);
        gatewayViewMap.put("atom", atomView);
        gatewayViewMap.put("juspay", juspayView);
        gatewayViewMap.put("razorpay", razorpayView);

        List<String> gateways = new ArrayList<>();


        // This resource array decides the order in which gateways are set up.
        String[] gatewayArray = getResources().getStringArray(R.array.payment_gateways);
        AppSetting setting = Util.getAppSetting(this);

        // Without a setting the list stays empty, so only the no-gateway message is shown.
        if (setting != null) {
            gateways = setting.getPayment_gateways();
        }

        if (gateways.isEmpty()) {
            for (View item : gatewayViewMap.values()) {
                item.setVisibility(View.GONE);
            }
            //no available payment system attached
            noPaymentView.setVisibility(View.VISIBLE);
        } else {
            boolean atLeastOne = false;
            for (String gatewayName : gatewayArray) {
                if (gateways.contains(gatewayName)) {
                    setUpGatewayView(gatewayName);
                    atLeastOne = true;
                }
            }
            // A single configured gateway is preselected so the user need not tap it; the button
            // still stays disabled until data loads.
            if (atLeastOne && gateways.size() == 1) {
                setDefaultPaymentGateway(gateways.get(0));
                updatePayNowButtonState();
            }
            // atLeastOne stays false when none of the configured names appear in the resource
            // array.
            noPaymentView.setVisibility(atLeastOne ? View.GONE : View.VISIBLE);
        }


        payNowButton.setOnClickListener((v) -> {
            // checkError guarantees that a gateway is set and that the total is at least amount.
            // The handler gets the activity, detail, fee type and last selected installment index
            // before makePayment is called.
            if (checkError()) {
                selectedPaymentGateway.setActivity(this);
                selectedPaymentGateway.setPendingFeeDetail(data);
                selectedPaymentGateway.setFeeType(selectedFeeType);
                selectedPaymentGateway.setSelectedInstallmentNo(selectedMaxInstallmentIndex);
                selectedPaymentGateway.makePayment();
            }
        });
        // The options extra is a JSON string whose fee_heads entry is read as an array of objects
        // with id and label.
        JsonObject options = Util.convert(getIntent().getStringExtra("options"), JsonObject.class);
        JsonArray feeTypes = new JsonArray();
        if (options != null) {
            JsonElement element = options.get("fee_heads");
            if (element != null) {
                feeTypes = element.getAsJsonArray();
            }
        }
        // With one fee head or none, the dialog is skipped and the default fee type is loaded.
        if (feeTypes != null && feeTypes.size() > 1) {

            for (JsonElement feeTypeJSon : feeTypes) {
                String id = feeTypeJSon.getAsJsonObject().get("id").getAsString();
                String label = feeTypeJSon.getAsJsonObject().get("label").getAsString();
                feeTypechoices.put(id, label);
            }
            String[] labels = feeTypechoices.values().toArray(new String[0]);

            // Starts with nothing checked. Picking an item enables OK and finds the id by matching
            // the label; if labels repeat, the last matching entry in iteration order wins.
            askFeeTypeAlert.setSingleChoiceItems(labels, selectedFeeTypeIndex, (dialog, which) -> {
                selectedFeeTypeIndex = which;

                if (dialogOkButton != null) {
                    dialogOkButton.setEnabled(true);
                }

                for (Map.Entry<String, String> entry : feeTypechoices.entrySet()) {
                    if (entry.getValue().equals(labels[which])) {
                        selectedFeeType = entry.getKey();
                    }
                }
            });
            AlertDialog feeChoiceDialog = askFeeTypeAlert.create();

            // Clears the installment state and the gateway choice before reloading, so indexes
            // from the previous fee type are not reused; passing null also removes every gateway
            // highlight.
            feeChoiceDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog, which) -> {
                feeLayout.setVisibility(View.INVISIBLE);
                minInstallmentNo = -1;
                selectedMaxInstallmentIndex = -1;

                setTitle(labels[selectedFeeTypeIndex], true);
                setDefaultPaymentGateway(null);
                dialog.dismiss();
                isOpenOnFirstTime = false;
                fetchData();
            });
            // Back presses and outside touches cannot dismiss the dialog, so it ends only through
            // OK or Cancel.
            feeChoiceDialog.setCancelable(false);

            feeChoiceDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> {
                dialog.dismiss();
                if (isOpenOnFirstTime) {
                    finish();
                }
            });

            feeChoiceDialog.show();
            // Dialog buttons exist only after show(), so OK is looked up and disabled here and
            // then enabled by the first choice.
            runOnUiThread(()-> {
                dialogOkButton = feeChoiceDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                dialogOkButton.setEnabled(false);
            });
        }
        else {
            fetchData();
        }
    }


    /**
     * Returns true only when data is loaded, its total is above zero, a gateway is chosen and the
     * total is at least amount. Example: a total of 80 with a gateway chosen shows the minimum
     * toast and returns false. Without data or with a zero total it returns false with no toast.
     */
    private boolean checkError() {

        if (this.data != null && this.data.getPayableAmount() > 0) {
            if (this.selectedPaymentGateway == null) {
                Toast.makeText(this, "Please select payment method before continue.", Toast.LENGTH_LONG).show();
                return false;
            } else if (this.data.getPayableAmount() < amount) {
                Toast.makeText(this, "You cannot make payment less than Rs. " + ((int) amount), Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
        return false;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setUpGatewayView(String gatewayName) {
        View view = gatewayViewMap.get(gatewayName);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener((v) -> {
                setDefaultPaymentGateway(gatewayName);
                updatePayNowButtonState();
            });
        }
    }

    /**
     * Looks up the handler and highlights the named view, giving every other view a transparent
     * background. With null, no view is highlighted and all are cleared.
     */
    private void setDefaultPaymentGateway(String gatewayName) {

        View whichView = gatewayViewMap.get(gatewayName);
        selectedPaymentGateway = PaymentGatewayRegistry.get(gatewayName);

        if (whichView != null) {
            whichView.setBackground(ContextCompat.getDrawable(this, R.drawable.border_1dp_accent));
        }

        for (Map.Entry<String, View> entry : gatewayViewMap.entrySet()) {
            if (entry.getKey().equals(gatewayName)) {
                continue;
            }
            entry.getValue().setBackgroundResource(R.color.colorTransparent);
        }
    }

    /**
     * Loads the fee detail for selectedFeeType using the stored student's token and pk, and hides
     * the progress on every outcome.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void fetchData() {

        showProgress("Loading data..");
        Student student = Util.getStudent(this);
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<ZResponse> call = appService.studentFeeDetail("mobile", student.getToken(), student.getPk(), selectedFeeType);
        call.enqueue(new CallbackHandlerImpl<StudentFeeInstallmentDetail>(this, true, true, StudentFeeInstallmentDetail.class) {
            @Override
            protected void success(StudentFeeInstallmentDetail data) {
                OnlineFeePaymentActivity.this.hideProgress();
                // Kept even when null, so checkError and the button state treat it as having no
                // data.
                OnlineFeePaymentActivity.this.data = data;
                if (data == null) {
                    payNowButton.setEnabled(false);
                    return;
                }

                List<FeeInstallment> installments = data.getInstallments();

                if (installments != null && installments.size() > 0) {
                    // Stops at the first installment that is not due, so minInstallmentNo ends on
                    // the last index of the leading due run. Example: due, due, not due, due gives
                    // 1 for both fields. The fourth installment is still added to the total
                    // because calculatePayableAmount checks isDue.
                    for (int i = 0; i < installments.size(); i++) {
                        if (!installments.get(i).isDue())
                            break;
                        minInstallmentNo = i;
                        selectedMaxInstallmentIndex = minInstallmentNo;
                    }
                } else {
                    minInstallmentNo = -1;
                }
                updateView(data);
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                OnlineFeePaymentActivity.this.hideProgress();
            }

            @Override
            protected void failure(Throwable throwable) {
                OnlineFeePaymentActivity.this.hideProgress();
            }
        });
    }


    private void updatePayNowButtonState() {
        // Uses the same thresholds as checkError but shows no messages.
        boolean enable = data != null && data.getPayableAmount() >= this.amount && selectedPaymentGateway != null;
        payNowButton.setEnabled(enable);
    }

    @SuppressLint("SetTextI18n")
    private void updateView(StudentFeeInstallmentDetail data) {
        if (data == null) {
            return;
        }
        feeLayout.setVisibility(View.VISIBLE);


        calculatePayableAmount(data);
        updatePayNowButtonState();

        // The previous-year section is hidden when that list is null or empty.
        if (data.getPrevious_fee() == null || data.getPrevious_fee().size() == 0) {
            findViewById(R.id.prev_fee_title).setVisibility(View.GONE);
            findViewById(R.id.prev_fee_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.prev_fee_title).setVisibility(View.VISIBLE);
            findViewById(R.id.prev_fee_view).setVisibility(View.VISIBLE);
            previousYearFeeAdapter.setPreviousFees(data.getPrevious_fee());
            previousYearFeeAdapter.notifyDataSetChanged();
            Util.updateListViewSize(prevYearFeeViewGrid);
        }

        if (data.getLate_fee() > 0) {
            ((TextView) findViewById(R.id.late_fee_amount)).setText(Util.formatRupee(this, Util.formatNumber(data.getLate_fee())));
            findViewById(R.id.late_fee_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.late_fee_layout).setVisibility(View.GONE);
        }

        // The adapter gets the selected index so it can mark the rows included in the payment.
        feeInstallmentAdapter.setInstallments(data.getInstallments());
        feeInstallmentAdapter.setSelectedMaxIndex(selectedMaxInstallmentIndex);
        feeInstallmentAdapter.notifyDataSetChanged();
        Util.updateListViewSize(currentYearFeeGridView);
    }

    /**
     * Total = late fee + every previous fee + each installment that is due or whose index is at
     * most selectedMaxInstallmentIndex. Example: late 50, previous 200, installments 500 (due),
     * 500, 500 with selection 1 gives 1250. The total is written back into data, where checkError
     * and the payment handler read it.
     */
    private void calculatePayableAmount(StudentFeeInstallmentDetail data) {
        double payableAmount = data.getLate_fee();
        if (data.getPrevious_fee() != null) {
            for (PreviousFee previousFee : data.getPrevious_fee()) {
                payableAmount += previousFee.getAmount();
            }
        }

        List<FeeInstallment> installments = data.getInstallments();
        if (installments != null) {
            int i = 0;
            for (FeeInstallment feeInstallment : installments) {
                if (feeInstallment.isDue() || selectedMaxInstallmentIndex >= i) {
                    payableAmount += feeInstallment.getAmount();
                }
                i++;
            }
        }

        data.setPayableAmount(payableAmount);

        payableAmountView.setText(Util.formatRupee(this, Util.formatNumber(payableAmount)));
    }

    /**
     * Public so the payment callbacks can call it. The server's status field picks the success or
     * failure screen. Both screens get txn_id from MerchantTxnID, else txnid, else an empty
     * string, plus the amount. This activity then finishes.
     */
    public void sendResponseToServer(String gatewayID, String transactionId) {
        showProgress("Verifying...");
        Student student = Util.getStudent(this);

        AppService appService = ServiceLoader.createService(AppService.class);

        Call<ZResponse> call = appService.verifyTransaction("mobile", student.getToken(), gatewayID, transactionId, selectedFeeType);

        call.enqueue(new CallbackHandlerImpl<JsonObject>(this, true, true, JsonObject.class) {
            @Override
            protected void success(JsonObject response) {
                OnlineFeePaymentActivity.this.hideProgress();

                Intent intent;
                if (response.get("status").getAsString().equalsIgnoreCase("success")) {
                    intent = new Intent(OnlineFeePaymentActivity.this, TransactionCompleteActivity.class);
                } else {
                    intent = new Intent(OnlineFeePaymentActivity.this, TransactionFailureActivity.class);
                }
                intent.putExtra("txn_id", response.has("MerchantTxnID") ? response.get("MerchantTxnID").getAsString() : response.has("txnid") ? response.get("txnid").getAsString() : "");
                intent.putExtra("amount", response.get("amount").getAsString());
                OnlineFeePaymentActivity.this.startActivity(intent);
                OnlineFeePaymentActivity.this.finish();
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                OnlineFeePaymentActivity.this.hideProgress();
                Toast.makeText(OnlineFeePaymentActivity.this, "Transaction Failed", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void failure(Throwable throwable) {
                OnlineFeePaymentActivity.this.hideProgress();
                Toast.makeText(OnlineFeePaymentActivity.this, "Transaction Failed", Toast.LENGTH_LONG).show();
            }

        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 100, the selected handler converts the result intent into JSON whose
        // txnid is sent for verification; nothing happens if no gateway is selected.
        if (requestCode == 100 && data != null) {
            if (selectedPaymentGateway != null) {
                JsonObject formattedData = selectedPaymentGateway.getFormattedData(data);

                String txnId = formattedData.get("txnid").getAsString();

                sendResponseToServer(selectedPaymentGateway.getGatewayID(), txnId);
            }
        } else if (requestCode == 102 && data != null) {

            String msg = data.getStringExtra("status");
            String[] responseKeyArray = data.getStringArrayExtra("responseKeyArray");
            String[] responseValueArray = data.getStringArrayExtra("responseValueArray");
            if (responseKeyArray != null && responseValueArray != null) {
                JsonObject jsonObject = new JsonObject();
                // Pairs keys and values by position over the key array's length; the mer_txn value
                // becomes the transaction id sent under the atom gateway id.
                for (int i = 0; i < responseKeyArray.length; i++) {
                    jsonObject.addProperty(responseKeyArray[i], responseValueArray[i]);
                }
                Log.e("jsonObject", jsonObject.toString());
                sendResponseToServer("atom", jsonObject.get("mer_txn").getAsString());
            }
            Toast.makeText(OnlineFeePaymentActivity.this, msg, Toast.LENGTH_LONG).show();
            System.err.println("RECEIVED BACK--->" + msg);
        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        if (paymentData.getOrderId() != null) {
            sendResponseToServer("razorpay", paymentData.getOrderId());
        }
    }

    @Override
    public void onPaymentError(int i, String msg, PaymentData paymentData) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        if (paymentData.getOrderId() != null) {
            sendResponseToServer("razorpay", paymentData.getOrderId());
        }
    }
}
