package com.renrira.ssms.student;

import com.renrira.ssms.R;

/**
 * The outcome of a fee payment that the server did not confirm: not paid, with the transaction id
 * and amount (extras "txn_id", "amount").
 */
public class TransactionFailureActivity extends TransactionCompleteActivity {

    @Override
    protected int getStatus() {
        return R.string.transaction_failure;
    }
}
