/*
 * Covers the online fee screen for three cases. With Atom, the test checks the school fee total
 * and late fee and that ticking an instalment adds to the payable amount and unticking it takes
 * the amount off again. Paying through PayActivity with request code 102 then ends on the failure
 * screen, with the server transaction marked failed. With Razorpay, the transaction is recorded
 * before checkout, and a success callback carrying the transaction's order id is verified and
 * still ends as failed. For an amount under 100, payment is blocked with a toast and no
 * transaction is created. open() picks a fee head in the chooser dialog and waits for the payable
 * amount.
 */
package com.renrira.ssms.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.atom.mobilepaymentsdk.PayActivity;
import com.google.gson.JsonObject;
import com.razorpay.PaymentData;
import com.renrira.ssms.R;
import com.renrira.ssms.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class OnlineFeePaymentActivityTest {
    private TestSession session;

    @Before
    public void setUp() throws Exception {
        // No sign-in here: each test signs in as the user it needs.
        session = new TestSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Opens the screen from its menu entry and picks a fee head in its chooser. */
    private static OnlineFeePaymentActivity open(String feeHead) throws Exception {
        OnlineFeePaymentActivity activity = Robolectric.buildActivity(OnlineFeePaymentActivity.class, TestSession.menu("Pay Fee Online")).setup().get();
        // Lets the fee head chooser dialog appear before it is read as the latest dialog.
        TestSession.settle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser's OK button stays disabled until a fee head is picked.
        assertFalse(chooser.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ListView heads = chooser.getListView();
        for (int i = 0; i < heads.getCount(); i++) {
            if (feeHead.equals(heads.getItemAtPosition(i))) {
                heads.performItemClick(heads.getChildAt(i), i, i);
            }
        }
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView payable = activity.findViewById(R.id.payable_amount);
        // The payable amount is filled in only after the chosen head's fees load.
        TestSession.waitFor(() -> payable.getText().length() > 0);
        return activity;
    }

    private static String payable(Activity activity) {
        return ((TextView) activity.findViewById(R.id.payable_amount)).getText().toString();
    }

    @Test
    public void payingWithAtomEndsOnTheFailureScreen() throws Exception {
        TestSession.signIn("student", "student123");
        OnlineFeePaymentActivity activity = open("School Fee");
        assertEquals("School Fee", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
        assertEquals("₹ 5850", payable(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prev_fee_view).getVisibility());
        assertEquals("₹ 150", ((TextView) activity.findViewById(R.id.late_fee_amount)).getText().toString());
        ListView installments = activity.findViewById(R.id.current_year_fee_view);
        // Ticking instalment 1 raises the payable amount from 5850 to 10350, an extra 4500;
        // clicking it again takes it back off.
        installments.performItemClick(null, 1, 1);
        assertEquals("₹ 10350", payable(activity));
        installments.performItemClick(null, 1, 1);
        assertEquals("₹ 5850", payable(activity));

        activity.findViewById(R.id.atom_view).performClick();
        activity.findViewById(R.id.pay_now).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The gateway is started with startActivityForResult, so the wait peeks at that list.
        TestSession.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toAtom = shadow.getNextStartedActivityForResult();
        // The for-result start is also kept among ordinary started activities; clearing them means
        // the wait below sees only the result screen.
        shadow.clearNextStartedActivities();
        assertEquals(102, toAtom.requestCode);
        assertEquals(PayActivity.class.getName(), toAtom.intent.getComponent().getClassName());
        // Builds PayActivity from the sent intent and passes back whatever result intent it sets,
        // as if the gateway had returned.
        PayActivity atom = Robolectric.buildActivity(PayActivity.class, toAtom.intent).setup().get();
        shadow.receiveResult(toAtom.intent, Activity.RESULT_OK, shadowOf(atom).getResultIntent());

        TestSession.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent result = shadow.getNextStartedActivity();
        assertEquals(TransactionFailureActivity.class.getName(), result.getComponent().getClassName());
        // The id sent to the gateway as "txnid" comes back to the failure screen as "txn_id".
        assertEquals(toAtom.intent.getStringExtra("txnid"), result.getStringExtra("txn_id"));
        // The amount is passed with two decimals: 5850 becomes "5850.00".
        assertEquals("5850.00", result.getStringExtra("amount"));
        JsonObject txn = session.server.store().findBy("fee_transactions", "txn_id", result.getStringExtra("txn_id"));
        assertEquals("failed", txn.get("status").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRazorpayAnswerIsVerifiedAndNotTakenAsPaid() throws Exception {
        // no Play Services here: else the checkout's advertising-id task waits for ever and blocks every later AsyncTask
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        TestSession.signIn("student", "student123");
        // Transport Fee for this student comes to 1800.
        OnlineFeePaymentActivity activity = open("Transport Fee");
        assertEquals("₹ 1800", payable(activity));
        activity.findViewById(R.id.razorpay_view).performClick();
        activity.findViewById(R.id.pay_now).performClick();
        TestSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first fee transaction exists before checkout opens and is marked with the gateway
        // used.
        JsonObject txn = session.server.store().find("fee_transactions", 1);
        assertEquals("razorpay", txn.get("gateway").getAsString());

        PaymentData answer = new PaymentData();
        // PaymentData's setter is not public, so reflection sets the order id to the stored
        // transaction id for the verification step to find.
        Method setOrderId = PaymentData.class.getDeclaredMethod("setOrderId", String.class);
        setOrderId.setAccessible(true);
        setOrderId.invoke(answer, txn.get("txn_id").getAsString());
        // Calls the success callback directly, as the checkout would.
        activity.onPaymentSuccess("pay_stub", answer);
        TestSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionFailureActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("1800.00", result.getStringExtra("amount"));
        // Even after a success callback, verification leaves the record as failed, not paid.
        assertEquals("failed", txn.get("status").getAsString());
    }

    @Test
    public void lessThanHundredRupeesIsRefused() throws Exception {
        // A parent account whose transport fee is 80, below the minimum.
        TestSession.signIn("REG1003", "parent123");
        OnlineFeePaymentActivity activity = open("Transport Fee");
        assertEquals("₹ 80", payable(activity));
        activity.findViewById(R.id.atom_view).performClick();
        // Below 100 the pay button is disabled; it is clicked anyway to check the toast.
        assertFalse(activity.findViewById(R.id.pay_now).isEnabled());
        activity.findViewById(R.id.pay_now).performClick();
        TestSession.settle();
        assertEquals("You cannot make payment less than Rs. 100", ShadowToast.getTextOfLatestToast());
        // No transaction reaches the server when payment is refused.
        assertEquals(0, session.server.store().array("fee_transactions").size());
    }
}
