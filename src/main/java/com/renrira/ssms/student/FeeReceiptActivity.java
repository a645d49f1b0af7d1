/*
 * Reads the screen's options from the launching intent's "options" extra, then requests the stored
 * student's receipts using the student's token and pk. When the call succeeds, the receipt array
 * and the two option flags go to the expandable list adapter. The flags are effectively final
 * locals, which lets the anonymous callback read them. The progress message is shown before the
 * request is sent.
 */
package com.renrira.ssms.student;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.adapters.FeeReceiptExpandableListAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.FeeReceipt;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

/**
 * The student's fee receipts, newest first, one expandable group each. The menu's options decide
 * whether heads are hidden ("hide_heads") and receipts can be downloaded ("download_receipt").
 */
public class FeeReceiptActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_receipt);
        setupGenericToolbar("Fee Receipts");
        JsonObject options = Util.convert(getIntent().getStringExtra("options"), JsonObject.class);
        // Each flag is true only when the options parsed, contain the key and hold true. A null
        // options object or a missing key leaves that feature off.
        boolean hideHeads = options != null && options.has("hide_heads") && options.get("hide_heads").getAsBoolean();
        boolean download = options != null && options.has("download_receipt") && options.get("download_receipt").getAsBoolean();
        ExpandableListView receiptList = findViewById(R.id.receipt_list);

        Student student = Util.getStudent(this);
        showProgress("Loading receipts..");
        AppService service = ServiceLoader.createService(AppService.class);
        // The request sends the literal "mobile" along with the student's token and pk. The
        // callback is built with the target type FeeReceipt[].
        service.feeReceipts("mobile", student.getToken(), student.getPk())
                .enqueue(new CallbackHandlerImpl<FeeReceipt[]>(this, true, true, FeeReceipt[].class) {
                    @Override
                    protected void success(FeeReceipt[] receipts) {
                        // The adapter is attached only on success, so the list stays empty until
                        // the receipts arrive.
                        receiptList.setAdapter(new FeeReceiptExpandableListAdapter(FeeReceiptActivity.this,
                                getLayoutInflater(), receipts, hideHeads, download));
                    }

                    @Override
                    protected void failure(Response<ZResponse> response) {
                    }

                    @Override
                    protected void failure(Throwable t) {
                    }
                });
    }
}
