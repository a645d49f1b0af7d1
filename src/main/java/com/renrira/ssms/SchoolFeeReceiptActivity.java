/*
 * Requests every fee receipt of the school and, on success, wraps the array in a
 * SchoolFeeReceiptAdapter on the sticky-header list. Until then the list has no adapter, and both
 * failure branches leave it empty.
 */
package com.renrira.ssms;

import android.os.Bundle;

import com.renrira.ssms.adapters.SchoolFeeReceiptAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.SchoolFeeReceipt;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.Arrays;

import retrofit2.Response;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The school's fee receipts under sticky session headers (the server sends them session by
 * session, newest first).
 */
public class SchoolFeeReceiptActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_fee_receipt);
        setupGenericToolbar("School Fee Receipts");
        StickyListHeadersListView receiptList = findViewById(R.id.receipt_list);

        // The loading text shows while the request runs.
        showProgress("Loading receipts..");
        AppService service = ServiceLoader.createService(AppService.class);
        service.schoolFeeReceipts("mobile", Util.getUser(this).getToken())
                .enqueue(new CallbackHandlerImpl<SchoolFeeReceipt[]>(this, true, true, SchoolFeeReceipt[].class) {
                    @Override
                    protected void success(SchoolFeeReceipt[] receipts) {
                        // The receipts keep the order the server sent them in.
                        receiptList.setAdapter(new SchoolFeeReceiptAdapter(SchoolFeeReceiptActivity.this, Arrays.asList(receipts)));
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
