/*
 * Robolectric tests that sign in as a student, admin or teacher through TestSession and open the
 * fee receipt, school receipt, pay slip and account search screens. Each test waits for a list to
 * fill from the session's server, then reads row text straight from the adapter or the laid-out
 * views. Downloads are written through the MediaStoreStandIn provider, which setUp registers under
 * the MediaStore authority, so a test can read back the stored PDF, its display name and its
 * relative path. setUp must run before any screen is built, and tearDown stops the session after
 * every test.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.student.FeeReceiptActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class FinanceScreensTest {
    /**
     * Created fresh for each test; some tests edit its server store before a screen loads, so
     * those edits apply only to that test.
     */
    private TestSession session;
    /**
     * Rows inserted by downloads build up in insertion order, so a test's first download is row 0
     * with id 1 and its second is row 1 with id 2.
     */
    private MediaStoreStandIn media;

    @Before
    public void setUp() throws Exception {
        session = new TestSession();
        // Registering under MediaStore.AUTHORITY makes the app's inserts into MediaStore.Downloads
        // land in this provider, where the test can inspect them.
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Reads a view's text by id; the cast fails if the id names something other than a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks a download button and returns the stored file's text and name. */
    private String[] download(View button) throws Exception {
        // Returns three values: [0] is the PDF text, [1] the display name, [2] the relative path.
        // Waiting for the toast makes sure the file is fully written before its row and bytes are
        // read.
        button.performClick();
        TestSession.waitFor(() -> "File Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one row is expected, so this helper works only for a test's first download; the
        // pay slip test checks its second download by hand.
        assertEquals(1, media.rows.size());
        // ISO-8859-1 maps each byte to one char, so the PDF's binary bytes come through unchanged
        // and the header and trailer checks compare exact bytes.
        String content = new String(Files.readAllBytes(media.file(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1)).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-1.4") && content.endsWith("%%EOF\n"));
        return new String[]{content, media.rows.get(0).getAsString(MediaStore.Downloads.DISPLAY_NAME),
                media.rows.get(0).getAsString(MediaStore.Downloads.RELATIVE_PATH)};
    }

    @Test
    public void aStudentSeesAndDownloadsTheirFeeReceipts() throws Exception {
        TestSession.signIn("student", "student123");
        FeeReceiptActivity activity = Robolectric.buildActivity(FeeReceiptActivity.class, TestSession.menu("Fee Receipts")).setup().get();
        ExpandableListView list = activity.findViewById(R.id.receipt_list);
        // The adapter is set only after the receipts arrive asynchronously, so it is null until
        // then.
        TestSession.waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter receipts = list.getExpandableListAdapter();
        assertEquals(2, receipts.getGroupCount());
        View group = receipts.getGroupView(0, false, null, list);
        // The receipt date is spread over three views (day, month, year), which are joined with
        // spaces here.
        assertEquals("08 Apr 2026 R-2026-0112 4500.00", text(group, R.id.fee_receipt_day) + " " + text(group, R.id.fee_receipt_month) + " "
                + text(group, R.id.fee_receipt_year) + " " + text(group, R.id.fee_title) + " " + text(group, R.id.fee_amount));
        // Child 0 is the first fee head and the last child, index 2 (passed with isLastChild
        // true), is the footer holding the receiver and the download button.
        assertEquals(3, receipts.getChildrenCount(0));
        View head = receipts.getChildView(0, 0, false, null, list);
        assertEquals("Tuition Fee Due: Apr 2026 - Jun 2026 4000.00", text(head, R.id.fee_head) + " " + text(head, R.id.fee_head_period)
                + " " + text(head, R.id.fee_head_amount));
        View footer = receipts.getChildView(0, 2, true, null, list);
        assertEquals("By: Mohan Lal", text(footer, R.id.received_by));

        String[] pdf = download(footer.findViewById(R.id.receipt_download));
        assertTrue(pdf[0].contains("(Fee Receipt R-2026-0112)") && pdf[0].contains("(Total received: Rs. 4500.00 by Cash)"));
        // The receipt name is made of eight digits and six digits, then the receipt's position
        // suffix _1.
        assertTrue(pdf[1].matches("RECEIPT_\\d{8}_\\d{6}_1\\.pdf"));
        assertEquals("Download/ssms_1/Fee Receipt", pdf[2]);
    }

    @Test
    public void anAdminSeesTheSchoolsReceiptsBySession() throws Exception {
        TestSession.signIn("admin", "admin123");
        SchoolFeeReceiptActivity activity = Robolectric.buildActivity(SchoolFeeReceiptActivity.class,
                TestSession.menu("School Fee Receipts")).setup().get();
        StickyListHeadersListView list = activity.findViewById(R.id.receipt_list);
        TestSession.waitFor(() -> list.getAdapter() != null);
        // The three items span two sessions: the header for position 1 reads 2026-27 and the
        // header for position 2 reads 2025-26, so the session changes between them.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("2026-27", text(list.getAdapter().getHeaderView(1, null, list), R.id.session));
        assertEquals("2025-26", text(list.getAdapter().getHeaderView(2, null, list), R.id.session));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Aarav Sharma R-2025-0457 VIII-A Cheque ₹ 3900.00 ₹ 1200.00", text(row, R.id.name) + " " + text(row, R.id.receipt_no)
                + " " + text(row, R.id.class_name) + " " + text(row, R.id.payment_mode) + " " + text(row, R.id.received_amount)
                + " " + text(row, R.id.balance));
        // Row 2 shows its discount, while row 0 hides the discount label, so discount visibility
        // is set for each row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.discount_amount).getVisibility());
        assertEquals("₹ 100.00", text(row, R.id.late_charges));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.discount_amount_label).getVisibility());
    }

    @Test
    public void aTeacherPagesThroughPaySlipsAndDownloadsOne() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        // With record 1 covering 13 months, the slips arrive as a first page of 10 and a later
        // page that brings the total to 13.
        session.server.store().find("salaries", 1).addProperty("from", "2025-12"); // Dec 2026 back to Dec 2025
        // visible() gives the RecyclerView a real layout, so findViewHolderForAdapterPosition
        // returns bound holders.
        PaySlipActivity activity = Robolectric.buildActivity(PaySlipActivity.class, TestSession.menu("Pay Slips")).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.pay_slip_list);
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 10);
        TestSession.settle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The date view shows the month and the year on two lines.
        assertEquals("Dec\n2026 ₹ 48,000.00 ₹ 4,040.00 ₹ 43,960.00", text(first, R.id.date) + " " + text(first, R.id.total_earning)
                + " " + text(first, R.id.total_deduction) + " " + text(first, R.id.total_payable));

        String[] pdf = download(first.findViewById(R.id.download));
        assertTrue(pdf[0].contains("(Pay Slip December 2026)") && pdf[0].contains("(Net payable: Rs. 43960.00)"));
        // Unlike the receipt's name, the pay slip's name comes from its month.
        assertEquals("PAYSLIP_2026-12.pdf", pdf[1]);
        // Clears the activity started by the first download, so the wait below sees only the
        // second one.
        shadowOf(activity).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.download).performClick();
        TestSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The second download opens an activity whose data is the new row's URI, id 2.
        assertEquals(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 2), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals("PAYSLIP_2026-11.pdf", media.rows.get(1).getAsString(MediaStore.Downloads.DISPLAY_NAME));

        // Scrolling past the end loads the next page: 10 slips become 13.
        list.scrollBy(0, 5000);
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(13, list.getAdapter().getItemCount());
        TestSession.settle();
        list.scrollBy(0, 5000);
        TestSession.settle();
        list.scrollToPosition(0); // Dec 2025 was bound last; Dec 2026 still starts its month
        TestSession.settle();
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.date_view).getVisibility());
    }

    @Test
    public void anAdminSearchesAccountsAndOpensALedger() throws Exception {
        TestSession.signIn("admin", "admin123");
        SearchAccountActivity activity = Robolectric.buildActivity(SearchAccountActivity.class, TestSession.menu("Accounts")).setup().visible().get();
        TextView search = activity.findViewById(R.id.search_field);
        StickyListHeadersListView list = activity.findViewById(R.id.account_list);
        // Typing starts a search; the first page for "a" holds 8 accounts.
        search.setText("a");
        TestSession.waitFor(() -> list.getAdapter().getCount() == 8);
        // The page request made by selecting row 7 and the "cash" search are both issued while the
        // store's lock is held. Once the lock is released, the late "a" page must not be added to
        // the "cash" result, which the count of 1 below checks.
        synchronized (session.server.store()) { // the next page of "a" is answered after the search for "cash"
            list.setSelection(7);
            TestSession.settle();
            search.setText("cash");
        }
        TestSession.waitFor(() -> list.getAdapter().getCount() == 1);
        TestSession.settle();
        assertEquals(1, list.getAdapter().getCount());
        search.setText("a");
        TestSession.waitFor(() -> list.getAdapter().getCount() == 8);
        // Selecting the last of the 8 rows loads the next page, bringing the list to 10.
        list.setSelection(7);
        TestSession.waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals(10, list.getAdapter().getCount());
        search.setText("nothing like it");
        TestSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No accounts found.", ShadowToast.getTextOfLatestToast());

        search.setText("cash");
        TestSession.waitFor(() -> list.getAdapter().getCount() == 1);
        // Accounts are grouped under headers; "Cash in Hand" sits under the "Cash & Bank" group.
        assertEquals("Cash & Bank", ((TextView) list.getAdapter().getHeaderView(0, null, list)).getText().toString());
        // A click goes through the wrapped list and starts the ledger with an "account_name"
        // extra.
        list.getWrappedList().performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("Cash in Hand", next.getStringExtra("account_name"));

        // The ledger is built from the intent the search screen started, so it receives the same
        // extras.
        AccountLedgerDetailActivity ledger = Robolectric.buildActivity(AccountLedgerDetailActivity.class, next).setup().get();
        ListView entries = ledger.findViewById(R.id.ledger_list);
        TestSession.waitFor(() -> entries.getAdapter() != null);
        assertEquals("Cash in Hand", text(ledger.findViewById(R.id.toolbar), R.id.app_title));
        // Four rows: the opening balance at position 0, then three entries.
        assertEquals(4, entries.getAdapter().getCount());
        View opening = entries.getAdapter().getView(0, null, entries);
        assertEquals("Opening balance ₹ 25,000.00 Dr", text(opening, R.id.particulars) + " " + text(opening, R.id.balance));
        View last = entries.getAdapter().getView(3, null, entries);
        // Worked numbers: opening 25,000 Dr, last entry Cr 20,000, closing 7,700 Dr, so rows 1 and
        // 2 add a net 2,700 Dr (25,000 + 2,700 − 20,000 = 7,700).
        assertEquals("20 Apr 2026 Cr ₹ 20,000.00 ₹ 7,700.00 Dr", text(last, R.id.date) + " " + text(last, R.id.amount) + " " + text(last, R.id.balance));
    }
}
