// A stand-in for the Atom payment SDK's activity, not the real SDK: it takes no payment.
package com.atom.mobilepaymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers at once the way the SDK answers after a payment attempt (RESULT_OK, "status" and the
 * parallel "responseKeyArray" / "responseValueArray" extras), always saying that the payment was
 * not made: f_code "F" for the transaction id ("txnid") it was given.
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String txnId = getIntent().getStringExtra("txnid");
        Intent result = new Intent();
        result.putExtra("status", "Transaction Failed! No payment was made.");
        result.putExtra("responseKeyArray", new String[]{"mer_txn", "amt", "f_code", "desc"});
        result.putExtra("responseValueArray", new String[]{txnId == null ? "" : txnId,
                getIntent().getStringExtra("amt"), "F", "payment not made"});
        setResult(RESULT_OK, result);
        finish();
    }
}
