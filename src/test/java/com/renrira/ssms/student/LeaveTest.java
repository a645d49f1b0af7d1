/*
 * Opens the leave requests screen, checks the student's single existing request, and switches to
 * the Apply tab to check its instructions. It first submits a request whose end date is before its
 * start date, which is refused with a toast and adds nothing to the server. It then submits a
 * valid range. After that, the list grows to two rows, the screen goes back to the first tab with
 * the form cleared, and the new request is stored as record 3 with status Pending. pick() drives
 * the platform date picker for the date fields.
 */
package com.renrira.ssms.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.Store;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    private TestSession session;

    @Before
    public void setUp() throws Exception {
        session = new TestSession();
        TestSession.signIn("student", "student123");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static String text(StudentLeaveActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Tapping a date field opens a DatePickerDialog; this sets the given day of January 2026 and
     * confirms it.
     */
    private static void pick(StudentLeaveActivity activity, int id, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 is January.
        picker.updateDate(2026, 0, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the confirmed date reaches its field before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anApplicationShowsInTheRequestsWithTheDefaultStatus() throws Exception {
        Intent open = TestSession.menu("Leave Requests");
        try (ActivityController<StudentLeaveActivity> c = Robolectric.buildActivity(StudentLeaveActivity.class, open).setup().visible()) {
            StudentLeaveActivity activity = c.get();
            ListView leaves = activity.findViewById(R.id.leave_list);
            // A non-null adapter means the existing requests have loaded.
            TestSession.waitFor(() -> leaves.getAdapter() != null);
            assertEquals(1, leaves.getAdapter().getCount());
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            assertEquals("Apply", tabs.getTabAt(1).getText().toString());
            tabs.getTabAt(1).select();
            // settle() lets the tab switch's fragment transaction run, so the instructions view
            // exists before it is read.
            TestSession.settle();
            assertEquals("Apply at least one day in advance.\nAttach a medical certificate for sick leave of more than two days.",
                    text(activity, R.id.leave_instructions));

            pick(activity, R.id.from_date, 21);
            // From 21 to 20 January, an end before the start, which must be refused.
            pick(activity, R.id.to_date, 20);
            ((TextView) activity.findViewById(R.id.reason)).setText("Cousin's wedding");
            activity.findViewById(R.id.apply_leave).performClick();
            TestSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("The leave cannot end before it starts", ShadowToast.getTextOfLatestToast());
            // Two rows in the store after the refusal; the valid request below is later found as
            // id 3.
            assertEquals(2, session.server.store().array("leave_requests").size());

            // Changing only the end date, to 22 January, makes the range valid; the reason typed
            // earlier is kept.
            pick(activity, R.id.to_date, 22);
            activity.findViewById(R.id.apply_leave).performClick();
            // Waits until the list shows the new request next to the existing one.
            TestSession.waitFor(() -> leaves.getAdapter().getCount() == 2);
            assertEquals("Leave Applied Successfully", ShadowToast.getTextOfLatestToast());
            assertEquals(0, tabs.getSelectedTabPosition());
            // The concatenation is empty only if both the from date and the reason were cleared
            // after the success.
            assertEquals("", text(activity, R.id.from_date) + text(activity, R.id.reason));
            TextView status = leaves.getAdapter().getView(0, null, leaves).findViewById(R.id.leave_status);
            assertEquals("Pending", status.getText().toString());
            JsonObject stored = session.server.store().find("leave_requests", 3);
            // Dates reach the server as year-month-day; 21 January 2026 becomes 2026-01-21.
            assertEquals("2026-01-21", Store.str(stored, "from_date"));
            assertEquals("Cousin's wedding", Store.str(stored, "reason"));
        }
    }
}
