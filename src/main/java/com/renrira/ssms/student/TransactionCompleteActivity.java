/*
 * Fills the result layout from the "txn_id" and "amount" intent extras. The status line comes from
 * getStatus(), so a subclass can reuse the same layout with a different message, as the failure
 * screen does.
 */
package com.renrira.ssms.student;

import android.os.Bundle;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.util.Util;

/**
 * The outcome of a verified fee payment: paid, with the transaction id and amount (extras "txn_id",
 * "amount").
 */
public class TransactionCompleteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_result);
        ((TextView) findViewById(R.id.transaction_status)).setText(getStatus());
        ((TextView) findViewById(R.id.transaction_id)).setText(getString(R.string.transaction_id, getIntent().getStringExtra("txn_id")));
        ((TextView) findViewById(R.id.transaction_amount)).setText(Util.formatRupee(this, getIntent().getStringExtra("amount")));
    }

    /**
     * Hook that returns a string resource id. The base class returns the completed-payment text.
     */
    protected int getStatus() {
        return R.string.transaction_complete;
    }
}
