/*
 * Drives the SMS screens for sent messages, composing, recipient pickers and the inbox against the
 * seeded test server, and reads outcomes straight from its Store. Each test gets a fresh
 * TestSession and stops it afterwards, so credits and rows one test changes do not reach the next.
 * Screens are opened with menu and start from CommunicationTest, and a picker's choice is handed
 * back by feeding a finished activity's result code and Intent into receiveResult. Checks on
 * loaded data first wait for the expected row count or label.
 */
package com.renrira.ssms;

import static com.renrira.ssms.CommunicationTest.menu;
import static com.renrira.ssms.CommunicationTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renrira.ssms.model.Department;
import com.renrira.ssms.model.DepartmentCat;
import com.renrira.ssms.model.Student;
import com.renrira.ssms.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import schoolserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    private TestSession session;

    @Before
    public void setUp() throws Exception {
        session = new TestSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * The cast works for TextView and its subclasses, which is why tick can read a CheckBox row's
     * label through it.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Ticks the row of that label in a picker's list. */
    private static void tick(ListAdapter adapter, String label) {
        // Each row view is built fresh by getView with no recycled view and no parent, so a click
        // only shows up in later isChecked checks if the adapter keeps the checked state; every
        // row with a matching label is clicked, not just the first.
        for (int i = 0; i < adapter.getCount(); i++) {
            CheckBox row = (CheckBox) adapter.getView(i, null, null);
            if (text(row).equals(label)) {
                row.performClick();
            }
        }
    }

    /**
     * Waits for both the row count and the balance label: "Balance: " alone is 9 characters, so a
     * length above 9 means the figure has been filled in.
     */
    private SmsActivity smsList(String user, String password, int rows) throws Exception {
        SmsActivity sms = start(menu(user, password, "SMS"));
        RecyclerView list = sms.findViewById(R.id.sms_list_rv);
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == rows && text(sms.findViewById(R.id.edit_profile_picture)).length() > 9);
        return sms;
    }

    @Test
    public void sentSmsArePagedUnderTheCreditBalance() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten extra sent rows for user_pk 104 are stored before the screen opens, each with a
            // message Note 0 to Note 9 and a count of 1.
            session.server.store().insert("sms_sent", Util.convert("{\"user_pk\": 104, \"message\": \"Note " + i + "\", \"count\": 1}", JsonObject.class));
        }
        SmsActivity sms = smsList("teacher", "teacher123", 10);
        assertEquals("Balance: 500", text(sms.findViewById(R.id.edit_profile_picture)));
        RecyclerView list = sms.findViewById(R.id.sms_list_rv);
        TestSession.settle();
        // Note 9 was inserted last and is on top, so the list runs newest first.
        assertEquals("Note 9", text(list.getChildAt(0).findViewById(R.id.message)));
        // Scrolling far past the end asks for the next page, and the count goes from 10 to 11: the
        // first page held the 10 newest rows and one more row already existed for this user.
        list.scrollBy(0, 100000);
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void anSmsToAClassSectionLowersTheBalanceAndReachesItsInbox() throws Exception {
        SmsActivity sms = smsList("teacher", "teacher123", 1);
        sms.findViewById(R.id.compose_action).performClick();
        Intent composing = shadowOf(sms).getNextStartedActivity();
        ComposeSmsActivity compose = start(composing);
        // On a teacher's compose screen the department picker is hidden.
        assertEquals(View.GONE, compose.findViewById(R.id.pick_departments).getVisibility());

        compose.findViewById(R.id.pick_sections).performClick();
        Intent picking = shadowOf(compose).getNextStartedActivity();
        ClassSectionSelector selector = start(picking);
        StickyListHeadersListView sections = selector.findViewById(R.id.classes_list);
        // Six class sections load; after tick checks the VIII-A row and the selector finishes, its
        // result code and Intent are handed to the compose screen by hand, because Robolectric
        // does not route results between activities by itself.
        TestSession.waitFor(() -> sections.getAdapter().getCount() == 6);
        tick(sections.getAdapter(), "VIII-A");
        selector.finish();
        shadowOf(compose).receiveResult(picking, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The summary counts each kind of recipient separately; only the single section is set.
        assertEquals("To: 0 students, 1 class sections, 0 departments, 0 staff categories", text(compose.findViewById(R.id.sender)));

        ((EditText) compose.findViewById(R.id.message_edit_view)).setText("Sports day on Friday.");
        compose.findViewById(R.id.send_btn).performClick();
        TestSession.waitFor(compose::isFinishing);
        assertEquals("Sms Sent", ShadowToast.getTextOfLatestToast());
        // The balance falls from 500 to 497, three credits, which matches the three names the new
        // top row lists below; the inbox query then needs exactly one row for user_pk 101 with
        // that body.
        assertEquals(497, Store.lng(session.server.store().object("sms_account"), "credit_balance", 0));
        assertEquals(1, session.server.store().where("sms_inbox", r -> Store.lng(r, "user_pk", 0) == 101 && "Sports day on Friday.".equals(Store.str(r, "body"))).size());

        // Passing the compose result back makes the sent list reload; the wait covers both the new
        // second row and the new balance, since either could arrive first.
        shadowOf(sms).receiveResult(composing, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        RecyclerView list = sms.findViewById(R.id.sms_list_rv);
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 2 && text(sms.findViewById(R.id.edit_profile_picture)).equals("Balance: 497"));
        TestSession.settle();
        assertEquals("Aarav Sharma, Ishaan Gupta, Ananya Rao", text(list.getChildAt(0).findViewById(R.id.sender)));
        assertEquals("Balance: 497", text(sms.findViewById(R.id.edit_profile_picture)));
    }

    @Test
    public void anSmsBeyondTheBalanceIsRefused() throws Exception {
        // The balance is cut to 2 before any screen opens, so the send below must be refused for
        // lack of credits.
        session.server.store().object("sms_account").addProperty("credit_balance", 2);
        SmsActivity sms = smsList("admin", "admin123", 0);
        sms.findViewById(R.id.compose_action).performClick();
        ComposeSmsActivity compose = start(shadowOf(sms).getNextStartedActivity());
        compose.findViewById(R.id.pick_departments).performClick();
        Intent picking = shadowOf(compose).getNextStartedActivity();
        // The departments screen is skipped: a result with code 215 holding a department with pk 2
        // is fed straight in, the same code and extra that
        // departmentsAndCategoriesArePickedWithSearchAndSelectAll reads from that screen.
        shadowOf(compose).receiveResult(picking, 215, new Intent().putParcelableArrayListExtra("departments",
                new ArrayList<>(Arrays.asList(Util.convert("[{\"pk\": 2}]", Department[].class)))));
        ((EditText) compose.findViewById(R.id.message_edit_view)).setText("Meeting at 3.");
        compose.findViewById(R.id.send_btn).performClick();
        // The failure toast is awaited first; the credits toast is then checked with showedToast
        // because it is no longer the latest. The expected text keeps the spacing the app shows.
        TestSession.waitFor(() -> " Sms Sending  Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("Not enough SMS credits"));
        assertFalse(compose.isFinishing());
        // A refused send leaves the balance at 2 and sms_sent with only its one existing row.
        assertEquals(2, Store.lng(session.server.store().object("sms_account"), "credit_balance", 0));
        assertEquals(1, session.server.store().array("sms_sent").size());
    }

    @Test
    public void studentsAreSearchedAsYouTypeAndPickedAcrossSearches() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        SearchStudentsContactActivity search = start(new Intent(RuntimeEnvironment.getApplication(), SearchStudentsContactActivity.class));
        StickyListHeadersListView list = search.findViewById(R.id.student_list);
        EditText field = search.findViewById(R.id.search_field);
        field.setText("a");
        // The first page for "a" holds 8 rows; selecting row 7, the last one, asks for the next
        // page.
        TestSession.waitFor(() -> list.getAdapter().getCount() == 8);
        synchronized (session.server.store()) { // the next page of "a" is answered after the search for "Kabir"
            list.setSelection(7);
            TestSession.settle();
            field.setText("Kabir");
        }
        // Only the single row for "Kabir" may remain; the late page for "a" must not be added to
        // it, which the settle and the repeated count check.
        TestSession.waitFor(() -> list.getAdapter().getCount() == 1);
        TestSession.settle();
        assertEquals(1, list.getAdapter().getCount());
        field.setText("a");
        TestSession.waitFor(() -> list.getAdapter().getCount() == 8);
        list.setSelection(7);
        // Selecting the last row again loads the second page this time, so 8 rows become 15.
        TestSession.waitFor(() -> list.getAdapter().getCount() == 15);
        assertEquals(15, list.getAdapter().getCount());
        // The pick made in the "a" results is kept across two further searches: when that student
        // shows up again under "Aarav", the row is already checked.
        tick(list.getAdapter(), "Aarav Sharma");
        field.setText("Kabir");
        TestSession.waitFor(() -> list.getAdapter().getCount() == 1);
        tick(list.getAdapter(), "Kabir Verma");
        field.setText("Aarav");
        TestSession.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, null)).isChecked());

        // OK returns code 202 with the picked students under "contacts" in the order they were
        // picked, so the later pick comes second.
        search.findViewById(R.id.ok_action).performClick();
        assertEquals(202, shadowOf(search).getResultCode());
        ArrayList<Student> picked = shadowOf(search).getResultIntent().getParcelableArrayListExtra("contacts");
        assertEquals(2, picked.size());
        assertEquals("Kabir Verma", picked.get(1).getName());
    }

    @Test
    public void departmentsAndCategoriesArePickedWithSearchAndSelectAll() throws Exception {
        TestSession.signIn("admin", "admin123");
        AllDepartmentsActivity departments = start(new Intent(RuntimeEnvironment.getApplication(), AllDepartmentsActivity.class));
        ListView list = departments.findViewById(R.id.departments_list);
        // Three departments load; the search text filters them as it is typed, since the count of
        // 1 is asserted without waiting.
        TestSession.waitFor(() -> list.getAdapter().getCount() == 3);
        ((EditText) departments.findViewById(R.id.search_value)).setText("sci");
        assertEquals(1, list.getAdapter().getCount());
        // Select all acts only on the filtered row, so after the filter is cleared 3 rows show but
        // the result holds one department, and the "All" extra comes back false.
        departments.findViewById(R.id.select_all).performClick();
        ((EditText) departments.findViewById(R.id.search_value)).setText("");
        assertEquals(3, list.getAdapter().getCount());
        departments.findViewById(R.id.ok_action).performClick();
        assertEquals(215, shadowOf(departments).getResultCode());
        ArrayList<Department> picked = shadowOf(departments).getResultIntent().getParcelableArrayListExtra("departments");
        assertEquals("Science", picked.get(0).getName());
        assertEquals(1, picked.size());
        assertFalse(shadowOf(departments).getResultIntent().getBooleanExtra("All", true));

        // Passing a category with pk 2 in departmentsCat pre-checks the matching row, which is at
        // position 1.
        AllDepartmentCategoriesActivity categories = start(new Intent(RuntimeEnvironment.getApplication(), AllDepartmentCategoriesActivity.class)
                .putParcelableArrayListExtra("departmentsCat", new ArrayList<>(Arrays.asList(Util.convert("[{\"pk\": 2}]", DepartmentCat[].class)))));
        ListView rows = categories.findViewById(R.id.departments_list);
        TestSession.waitFor(() -> rows.getAdapter().getCount() == 3);
        assertTrue(((CheckBox) rows.getAdapter().getView(1, null, null)).isChecked());
        // Select all and then deselect all also clear the pre-checked row, so after one tick the
        // result, code 223, holds exactly that category.
        categories.findViewById(R.id.select_all).performClick();
        categories.findViewById(R.id.deselect_all).performClick();
        tick(rows.getAdapter(), "Management");
        categories.findViewById(R.id.ok_action).performClick();
        assertEquals(223, shadowOf(categories).getResultCode());
        ArrayList<DepartmentCat> cats = shadowOf(categories).getResultIntent().getParcelableArrayListExtra("departmentsCat");
        assertEquals(1, cats.size());
        assertEquals("Management", cats.get(0).getName());
    }

    @Test
    public void theInboxListsReceivedSmsAndOpensOne() throws Exception {
        SmsInboxActivity inbox = start(menu("student", "student123", "SMS Inbox"));
        RecyclerView list = inbox.findViewById(R.id.sms_inbox_rv);
        // Two received messages are shown; opening the second starts the detail screen, whose body
        // and sender are read once the message text is no longer empty.
        TestSession.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Dr. Rajiv Menon", text(list.getChildAt(0).findViewById(R.id.sender)));
        list.getChildAt(1).performClick();
        SMSInboxDetailActivity detail = start(shadowOf(inbox).getNextStartedActivity());
        TestSession.waitFor(() -> text(detail.findViewById(R.id.message)).length() > 0);
        assertEquals("PTM on Saturday at 10 am.", text(detail.findViewById(R.id.message)));
        assertEquals("Neha Kapoor", text(detail.findViewById(R.id.sender)));
    }
}
