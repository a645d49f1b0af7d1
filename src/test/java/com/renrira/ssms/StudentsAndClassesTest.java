/*
 * Robolectric tests that drive the student and class screens against a local server owned by a
 * per-test TestSession. Covered are class and per-student attendance, the 360 profile and its
 * photo upload, search, timetable, classmates, birthdays and error handling. Each test signs in as
 * a role and edits rows in the server's store. It then builds activities from menu intents and
 * waits for asynchronous loads to show up in view text. Finally it asserts on views, started
 * intents, result codes, toasts and the store rows the app wrote.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renrira.ssms.extended.ExpandableHeightGridView;
import com.renrira.ssms.fragments.TimeTableFragment;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.StudentAttendanceActivity;
import com.renrira.ssms.student.StudentAttendanceSummaryActivity;
import com.renrira.ssms.ucrop.UpdateStudentImageActivity;
import com.renrira.ssms.util.ContentProvider;
import com.renrira.ssms.util.Util;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;

import schoolserver.Store;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The runner gives each test a simulated Android framework, so shadowOf can read started intents,
 * result codes, dialogs, popups and toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentsAndClassesTest {
    /**
     * Year and month prefix such as "2025-03-", taken once when the class loads. Appending "01"
     * gives a date in the current month, which is the month the attendance screens are expected to
     * open on. Locale.US keeps the digits ASCII whatever the default locale is.
     */
    private static final String MONTH = new SimpleDateFormat("yyyy-MM-", Locale.US).format(new Date());
    private TestSession session;

    @Before
    public void setUp() throws Exception {
        // A fresh session per test, so removed or inserted store rows never carry over into the
        // next test.
        session = new TestSession();
    }

    @After
    public void tearDown() {
        // Runs after failed tests too, so the server is stopped even when an assertion throws.
        session.stop();
    }

    /** The screen of the signed-in user's menu entry, with the extras MenuClickHelper gives it. */
    private static Intent menu(int id) {
        // Resolves the menu entry by id, then lets TestSession build the screen's intent from the
        // entry's name, so tests open screens the way the menu would.
        return TestSession.menu(ContentProvider.findMenu(RuntimeEnvironment.getApplication(), id).getName());
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view has no such id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, including views that are outside the content layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Writes the mark straight into the server's store, bypassing the app. The date is
     * "yyyy-MM-dd" and status is the display string the screens count.
     */
    private void mark(long studentPk, String date, String status) {
        JsonObject row = new JsonObject();
        row.addProperty("student_pk", studentPk);
        row.addProperty("date", date);
        row.addProperty("status", status);
        session.server.store().insert("student_attendance", row);
    }

    /** Adds count students to the section, so that its list takes more than one page. */
    private void addStudents(long sectionPk, int count) {
        // Names run "Student 0" to "Student count-1". class_section_pk ties each row to the
        // section whose list is paged.
        for (int i = 0; i < count; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("name", "Student " + i);
            row.addProperty("class_section_pk", sectionPk);
            session.server.store().insert("students", row);
        }
    }

    private static View row(ListView list, int position) {
        // Builds the row fresh, with no recycled view, so rows can be read even when the list has
        // never been laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void classAttendanceOnAPickedDateOpensASectionWhoseSubmissionReloadsTheCounts() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        // The counts asserted below for 2025-01-06 and for today assume this seeded attendance row
        // is gone.
        session.server.store().remove("student_attendance", 3);
        // setup() runs create, start and resume. try-with-resources destroys the activity when the
        // block ends.
        try (ActivityController<ClassAttendanceActivity> c = Robolectric.buildActivity(ClassAttendanceActivity.class, menu(13)).setup()) {
            ClassAttendanceActivity activity = c.get();
            RecyclerView classes = activity.findViewById(R.id.list_rv);
            // Counts arrive asynchronously, so nothing is read until the adapter exists.
            TestSession.waitFor(() -> classes.getAdapter() != null);
            // On the default date no one is marked, so all 15 students show as not marked.
            assertEquals("15", text(activity, R.id.not_marked_count));

            activity.findViewById(R.id.date_view).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months are zero-based, so month 0 is January. The extra asserted below is
            // "2025-01-06".
            picker.updateDate(2025, 0, 6);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits on the absent count changing, because the counts for the new date reload
            // asynchronously.
            TestSession.waitFor(() -> "1".equals(text(activity, R.id.absent_count)));
            // The counts add up to the total: 2 present + 1 absent + 0 leave + 12 not marked = 15.
            assertEquals("2 1 0 12 15", text(activity, R.id.present_count) + " " + text(activity, R.id.absent_count) + " "
                    + text(activity, R.id.leave_count) + " " + text(activity, R.id.not_marked_count) + " " + text(activity, R.id.total_count));

            // Creates a holder of view type 0 and binds position 4 directly, so the row can be
            // read and clicked without a RecyclerView layout pass.
            RecyclerView.ViewHolder viiiA = classes.getAdapter().createViewHolder(classes, 0);
            classes.getAdapter().bindViewHolder(viiiA, 4);
            assertEquals("VIII-A", text(viiiA.itemView, R.id.class_name));
            viiiA.itemView.performClick();
            // Tapping a section starts the marking screen for result with request code 1 and the
            // picked date as the "date" extra.
            ShadowActivity.IntentForResult take = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(1, take.requestCode);
            assertEquals("2025-01-06", take.intent.getStringExtra("date"));
            // The marking screen is built from the captured intent, because Robolectric does not
            // launch started activities by itself.
            try (ActivityController<MarkAttendanceActivity> m = Robolectric.buildActivity(MarkAttendanceActivity.class, take.intent).setup()) {
                ListView students = m.get().findViewById(R.id.student_list);
                TestSession.waitFor(() -> students.getAdapter() != null);
                // Row text is the registration number, two spaces, then the name.
                assertEquals("REG1004  Ishaan Gupta", text(row(students, 1), R.id.name));
                // Marks already stored for that date are preselected: row 1 absent, row 2 present.
                assertTrue(((RadioButton) row(students, 1).findViewById(R.id.absent)).isChecked());
                assertTrue(((RadioButton) row(students, 2).findViewById(R.id.present)).isChecked());
                ((RadioButton) row(students, 0).findViewById(R.id.absent)).performClick();
                m.get().findViewById(R.id.ok_action).performClick();
                // Submission is asynchronous. The screen finishes with RESULT_OK only after the
                // server answers.
                TestSession.waitFor(() -> m.get().isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(m.get()).getResultCode());
            }
            Store store = session.server.store();
            // Exactly one Absent row must exist for student 1 on that date.
            assertEquals(1, store.where("student_attendance", r -> Store.lng(r, "student_pk", 0) == 1
                    && "2025-01-06".equals(Store.str(r, "date")) && "Absent".equals(Store.str(r, "status"))).size());
            // Submitting also creates exactly one notification of type Attendance for user_pk 101.
            assertEquals(1, store.where("notifications", n -> Store.lng(n, "user_pk", 0) == 101 && "Attendance".equals(Store.str(n, "type"))).size());

            // The marking screen's result is handed to the class screen by hand, since the two
            // controllers are not linked.
            shadowOf(activity).receiveResult(take.intent, Activity.RESULT_OK, null);
            // With the result delivered the counts reload. Absent goes from 1 to 2, not marked
            // drops from 12 to 11, and present stays 2.
            TestSession.waitFor(() -> "2".equals(text(activity, R.id.absent_count)));
            assertEquals("2 11", text(activity, R.id.present_count) + " " + text(activity, R.id.not_marked_count));
        }
    }

    @Test
    public void teacherPicksAStudentOfASectionAndComesBackToTheSameRows() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        // A Leave mark in the current month, seen later as the leave count of 1 on Kabir's
        // attendance screen.
        mark(3, MONTH + "01", "Leave");
        // Kabir gets an image, which the image tap at the end relies on to show a dialog.
        session.server.store().find("students", 3).addProperty("image", "seed/father_2.png");
        try (ActivityController<StudentListForAttendanceActivity> c = Robolectric.buildActivity(StudentListForAttendanceActivity.class, menu(12)).setup()) {
            StudentListForAttendanceActivity activity = c.get();
            StickyListHeadersListView list = activity.findViewById(R.id.student_list);
            // Waits for all three of the section's rows, not just for the adapter.
            TestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            assertEquals("Kabir Verma", text(list.getAdapter().getView(0, null, list.getWrappedList()), R.id.name));
            // Clicks go to the wrapped ListView, because the sticky-header list forwards item
            // clicks from it.
            list.getWrappedList().performItemClick(null, 0, list.getAdapter().getItemId(0));
            ShadowActivity.IntentForResult kabir = shadowOf(activity).getNextStartedActivityForResult();
            // The started intent carries Kabir's pk and his section name.
            assertEquals(3L, kabir.intent.getLongExtra("student_pk", -1));
            assertEquals("III-A", kabir.intent.getStringExtra("student_class"));

            // Sends the list through pause, stop and restart, as when the attendance screen covers
            // it.
            c.pause().stop().restart();
            // The result arrives before onResume, the order Android uses when returning to an
            // activity.
            shadowOf(activity).receiveResult(kabir.intent, Activity.RESULT_CANCELED, null);
            c.resume();
            TestSession.settle();
            // The list must still hold exactly three rows after the round trip.
            assertEquals(3, list.getAdapter().getCount());

            activity.findViewById(R.id.search_view).performClick();
            Intent search = shadowOf(activity).getNextStartedActivity();
            assertEquals(SearchStudentActivity.class.getName(), search.getComponent().getClassName());
            // The default passed is true, so this only passes if the screen put the extra
            // explicitly as false.
            assertFalse(search.getBooleanExtra("student_list_for_profile", true));

            // The intent captured from the list opens the attendance screen directly.
            try (ActivityController<StudentAttendanceActivity> a = Robolectric.buildActivity(StudentAttendanceActivity.class, kabir.intent).setup()) {
                TestSession.waitFor(() -> "1".equals(text(a.get(), R.id.leave_count_text)));
                assertEquals("Kabir Verma", text(a.get(), R.id.app_title));
                // Kabir's session total of present days is expected to be 1.
                assertEquals("1", text(a.get(), R.id.total_present_count_text));
                a.get().findViewById(R.id.image).performClick();
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }

    @Test
    public void aSectionPickedWhileAPageLoadsListsOnlyItsOwnStudents() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        addStudents(21, 8); // III-A: 11 students
        for (int id : new int[]{11, 12}) {
            Intent screen = menu(id);
            try (ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup()) {
                StickyListHeadersListView list = c.get().findViewById(R.id.student_list);
                // III-A has 11 students, so the first page stops at 10 and one row remains.
                TestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
                synchronized (session.server.store()) { // III-A's next page is answered after III-B is picked
                    // Selecting the last loaded row is what asks for the next page.
                    list.getWrappedList().setSelection(9);
                    TestSession.settle();
                    ((Spinner) c.get().findViewById(R.id.class_section)).setSelection(1);
                    TestSession.settle();
                }
                // Only III-B's two students may remain. A late III-A page must not be appended to
                // them.
                TestSession.waitFor(() -> list.getAdapter().getCount() == 2);
                // Settles again before re-asserting, so a page that arrives after the wait would
                // still fail the test.
                TestSession.settle();
                assertEquals(2, list.getAdapter().getCount());
            }
        }
    }

    @Test
    public void studentSeesOwnMonthColouredWithCountsSessionTotalsAndADaysStatus() throws Exception {
        TestSession.signIn("student", "student123");
        // These three marks give the month's counts asserted below.
        mark(1, MONTH + "01", "Present");
        mark(1, MONTH + "02", "Absent");
        mark(1, MONTH + "03", "Second Half Present");
        try (ActivityController<StudentAttendanceActivity> c = Robolectric.buildActivity(StudentAttendanceActivity.class, menu(3)).setup()) {
            StudentAttendanceActivity activity = c.get();
            // Present 1 + half of Second Half Present = 1.5. Absent 1 + the other half = 1.5.
            // Leave is 0.
            TestSession.waitFor(() -> "1.5".equals(text(activity, R.id.present_count_text)));
            assertEquals("1.5 0", text(activity, R.id.absent_count_text) + " " + text(activity, R.id.leave_count_text));
            // Session totals load separately from the month, so the test waits until they are
            // filled in.
            TestSession.waitFor(() -> text(activity, R.id.total_present_count_text).length() > 0);
            // Totals include seeded rows beyond this month's marks, so they differ from the
            // month's counts.
            assertEquals("3 2 0", text(activity, R.id.total_present_count_text) + " " + text(activity, R.id.total_absent_count_text)
                    + " " + text(activity, R.id.total_leave_count_text));
            assertEquals("VIII-A", text(activity, R.id.app_sub_title));

            // The calendar's listener is called directly with the 2nd of the month, which is the
            // Absent day.
            CaldroidFragment calendar = (CaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.attendance_calendar);
            Date second = Util.convertToDate(MONTH + "02");
            calendar.getCaldroidListener().onSelectDate(second, null);
            // The toast shows the date as "dd MMM yyyy", then ": Absent".
            assertEquals(Util.formatDate(second, "dd MMM yyyy") + ": Absent", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void offlineMonthComesFromTheShownStudentsOwnCache() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        mark(3, MONTH + "01", "Leave");
        Context app = RuntimeEnvironment.getApplication();
        // Both intents are built directly with pk and name extras, without going through a list.
        Intent kabir = new Intent(app, StudentAttendanceActivity.class).putExtra("student_pk", 3L).putExtra("student_name", "Kabir Verma");
        Intent kiara = new Intent(app, StudentAttendanceActivity.class).putExtra("student_pk", 12L).putExtra("student_name", "Kiara Bisht");
        // Opening Kabir online first is what the offline open below falls back on.
        try (ActivityController<StudentAttendanceActivity> c = Robolectric.buildActivity(StudentAttendanceActivity.class, kabir).setup()) {
            TestSession.waitFor(() -> "1".equals(text(c.get(), R.id.leave_count_text)));
        }
        // From here on every request fails.
        session.server.stop();
        try (ActivityController<StudentAttendanceActivity> c = Robolectric.buildActivity(StudentAttendanceActivity.class, kabir).setup()) {
            // Offline, Kabir's screen still shows his leave count of 1.
            TestSession.waitFor(() -> "1".equals(text(c.get(), R.id.leave_count_text)));
            assertEquals("1", text(c.get(), R.id.leave_count_text));
        }
        // Cleared so the wait below only sees a toast raised by Kiara's screen.
        ShadowToast.reset();
        try (ActivityController<StudentAttendanceActivity> c = Robolectric.buildActivity(StudentAttendanceActivity.class, kiara).setup()) {
            TestSession.waitFor(() -> ShadowToast.getLatestToast() != null);
            TestSession.settle();
            // Kiara was never loaded online, so her leave count stays empty. Kabir's cached month
            // must not appear under her name.
            assertEquals("", text(c.get(), R.id.leave_count_text));
        }
    }

    @Test
    public void attendanceSummaryListsSubjectsWithATotalRow() throws Exception {
        TestSession.signIn("student", "student123");
        try (ActivityController<StudentAttendanceSummaryActivity> c = Robolectric.buildActivity(StudentAttendanceSummaryActivity.class, menu(17)).setup()) {
            ListView list = c.get().findViewById(R.id.list_view_list);
            // Four rows: three subjects plus a TOTAL row.
            TestSession.waitFor(() -> list.getAdapter().getCount() == 4);
            assertEquals("Mathematics 18/20", text(row(list, 0), R.id.lecture_name) + " " + text(row(list, 0), R.id.lecture_attended));
            // 50 / 60 = 0.8333…, shown with two decimals as 83.33%.
            assertEquals("TOTAL 50/60 (83.33%)", text(row(list, 3), R.id.lecture_name) + " " + text(row(list, 3), R.id.lecture_attended));
        }
    }

    /** Opens the 360 view of the first student of the staff member's Students list (Kabir Verma, III-A). */
    private ActivityController<Student360ViewActivity> open360() throws Exception {
        // The list's controller closes on return, but the 360 controller it builds does not.
        // Callers must close it, as these tests do with try-with-resources.
        try (ActivityController<StudentListFor360ViewActivity> c = Robolectric.buildActivity(StudentListFor360ViewActivity.class, menu(11)).setup()) {
            StickyListHeadersListView list = c.get().findViewById(R.id.student_list);
            TestSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            View kabir = list.getAdapter().getView(0, null, list.getWrappedList());
            // The detail line is "Father: " and the father's name, followed by the mobile number.
            assertEquals("Father: Anil Verma 9810000011", text(kabir, R.id.detail) + " " + text(kabir, R.id.mobile));
            list.getWrappedList().performItemClick(null, 0, list.getAdapter().getItemId(0));
            ShadowActivity.IntentForResult next = shadowOf(c.get()).getNextStartedActivityForResult();
            // The 360 screen is started for result with request code 203.
            assertEquals(203, next.requestCode);
            ActivityController<Student360ViewActivity> p = Robolectric.buildActivity(Student360ViewActivity.class, next.intent).setup();
            TabLayout tabs = p.get().findViewById(R.id.profile_tabs);
            // Waits for both profile tabs, then settles so the first tab's content is bound.
            TestSession.waitFor(() -> tabs.getTabCount() == 2);
            TestSession.settle();
            return p;
        }
    }

    @Test
    public void staffOpenAStudents360ViewInTabsAndGetTheRowBack() throws Exception {
        TestSession.signIn("admin", "admin123");
        JsonObject kabir = session.server.store().find("students", 3);
        // Gives Kabir student 1's transport value, so the second tab has pick-up details to show.
        kabir.add("transport", session.server.store().find("students", 1).get("transport"));
        try (ActivityController<Student360ViewActivity> p = open360()) {
            Student360ViewActivity activity = p.get();
            assertEquals("Kabir Verma", text(activity, R.id.app_title));
            assertEquals("Mr. Anil Verma", text(activity, R.id.father_name));
            // The profile shows the parent login: Kabir's registration number as user, and the
            // password.
            assertEquals("REG1003 parent123", text(activity, R.id.user) + " " + text(activity, R.id.password));
            ((TabLayout) activity.findViewById(R.id.profile_tabs)).getTabAt(1).select();
            TestSession.settle();
            // Designation and name are joined with no separator, yet the expected text reads
            // "Driver: Mohan Lal", so the space comes from the shown texts.
            assertEquals("07:10 Driver: Mohan Lal", text(activity, R.id.pick_time) + " " + text(activity, R.id.operator_designation)
                    + text(activity, R.id.operator_name));
            // The 360 screen has already set result 203 with the father's name, so the list can
            // update its row.
            assertEquals(203, shadowOf(activity).getResultCode());
            assertEquals("Anil Verma", shadowOf(activity).getResultIntent().getStringExtra("father_name"));
        }
    }

    @Test
    public void editableProfileChangesAParentsPhotoOnTheServer() throws Exception {
        TestSession.signIn("admin", "admin123");
        try (ActivityController<Student360ViewActivity> p = open360()) {
            Student360ViewActivity activity = p.get();
            // Tapping the father's photo starts the image update screen for result.
            activity.findViewById(R.id.father_image).performClick();
            ShadowActivity.IntentForResult update = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(UpdateStudentImageActivity.class.getName(), update.intent.getComponent().getClassName());
            File photo = File.createTempFile("father", ".png");
            // Writes four bytes to a temporary .png file that acts as the picked image.
            Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            try (ActivityController<UpdateStudentImageActivity> u = Robolectric.buildActivity(UpdateStudentImageActivity.class, update.intent).setup()) {
                // Choosing an image starts a picker for result. The test answers it with the
                // temporary file's Uri.
                u.get().findViewById(R.id.choose_image).performClick();
                Intent chooser = shadowOf(u.get()).getNextStartedActivityForResult().intent;
                shadowOf(u.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
                // The upload runs asynchronously. The screen finishes only after the server has
                // stored the file.
                TestSession.waitFor(() -> u.get().isFinishing());
                assertEquals(207, shadowOf(u.get()).getResultCode());
                String url = shadowOf(u.get()).getResultIntent().getStringExtra("file");
                // The returned URL must match the father_image now stored on Kabir's row.
                assertEquals(url, Store.str(session.server.store().find("students", 3), "father_image"));
                // Passing the 207 result on makes the 360 screen set 207 for its own caller.
                shadowOf(activity).receiveResult(update.intent, 207, shadowOf(u.get()).getResultIntent());
            }
            assertEquals(207, shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void searchFindsStudentsAsYouTypeAndOpensTheScreenTheListAskedFor() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        Intent for360;
        try (ActivityController<StudentListFor360ViewActivity> c = Robolectric.buildActivity(StudentListFor360ViewActivity.class, menu(11)).setup()) {
            // Captures the search intent the 360 list builds, extras included.
            c.get().findViewById(R.id.search_view).performClick();
            for360 = shadowOf(c.get()).getNextStartedActivity();
        }
        try (ActivityController<SearchStudentActivity> c = Robolectric.buildActivity(SearchStudentActivity.class, for360).setup()) {
            StickyListHeadersListView list = c.get().findViewById(R.id.student_list);
            ((TextView) c.get().findViewById(R.id.search_field)).setText("verma");
            // Two students match "verma", and Diya Verma is listed first.
            TestSession.waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("Diya Verma", text(list.getAdapter().getView(0, null, list.getWrappedList()), R.id.name));
            // Position 1 is Kabir, pk 3, opened in the 360 view because the list asked for it.
            list.getWrappedList().performItemClick(null, 1, list.getAdapter().getItemId(1));
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(Student360ViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(3L, next.getLongExtra("student_pk", -1));
        }
        // The same intent with student_360_view false makes a pick open attendance instead.
        Intent forAttendance = new Intent(for360).putExtra("student_360_view", false);
        try (ActivityController<SearchStudentActivity> c = Robolectric.buildActivity(SearchStudentActivity.class, forAttendance).setup()) {
            StickyListHeadersListView list = c.get().findViewById(R.id.student_list);
            ((TextView) c.get().findViewById(R.id.search_field)).setText("kiara");
            TestSession.waitFor(() -> list.getAdapter().getCount() == 1);
            list.getWrappedList().performItemClick(null, 0, list.getAdapter().getItemId(0));
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(StudentAttendanceActivity.class.getName(), next.getComponent().getClassName());
            // The attendance screen receives the student's name as an extra.
            assertEquals("Kiara Bisht", next.getStringExtra("student_name"));
        }
    }

    /**
     * Must follow a down_arrow click. It reads the most recent PopupWindow, whose content is a
     * ListView of sections.
     */
    private static void pickSection(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView sections = (ListView) popup.getContentView();
        sections.performItemClick(null, position, sections.getAdapter().getItemId(position));
    }

    @Test
    public void timetableShowsASectionsWeekInTabsAndFallsBackToThatSectionsCache() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        try (ActivityController<TimeTableActivity> c = Robolectric.buildActivity(TimeTableActivity.class, menu(16)).setup()) {
            TimeTableActivity activity = c.get();
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            // III-A has three days set, and the first tab is Monday.
            TestSession.waitFor(() -> tabs.getTabCount() == 3);
            assertEquals("III-A Monday", text(activity, R.id.class_name) + " " + tabs.getTabAt(0).getText());
            TestSession.settle();
            // instantiateItem returns the day's fragment without paging, and its root view is the
            // ListView of periods.
            TimeTableFragment monday = (TimeTableFragment) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().instantiateItem(activity.findViewById(R.id.viewpager), 0);
            ListView periods = (ListView) monday.getView();
            // Each period row reads "number. subject".
            assertEquals("1. EVS", ((TextView) row(periods, 0).findViewById(android.R.id.text1)).getText().toString());

            activity.findViewById(R.id.down_arrow).performClick();
            pickSection(4);
            // Section 4 has two days set.
            TestSession.waitFor(() -> tabs.getTabCount() == 2);
            activity.findViewById(R.id.down_arrow).performClick();
            // Section 1 has no timetable, so the tabs are cleared and a toast says so.
            pickSection(1);
            TestSession.waitFor(() -> tabs.getTabCount() == 0);
            assertEquals("Time table is not set for this class", ShadowToast.getTextOfLatestToast());

            // With the server down, picking III-A again must show its three days, which were
            // loaded earlier.
            session.server.stop();
            activity.findViewById(R.id.down_arrow).performClick();
            pickSection(0);
            TestSession.waitFor(() -> tabs.getTabCount() > 0);
            assertEquals(3, tabs.getTabCount());
        }
    }

    @Test
    public void studentSeesClassmatesAndNearBirthdays() throws Exception {
        TestSession.signIn("student", "student123");
        try (ActivityController<ClassmatesActivity> c = Robolectric.buildActivity(ClassmatesActivity.class, menu(11)).setup()) {
            RecyclerView list = c.get().findViewById(R.id.recycler_view);
            // Two classmates, with Ishaan Gupta listed first.
            TestSession.waitFor(() -> list.getAdapter().getItemCount() == 2);
            TestSession.settle();
            assertEquals("Ishaan Gupta Roll No. 15", text(list.getChildAt(0), R.id.name) + " " + text(list.getChildAt(0), R.id.detail));
        }
        // Student 5 gets a birthday today, 13 years back, so the birthday grid lists her first
        // with "Today".
        session.server.store().find("students", 5).addProperty("dob", LocalDate.now().minusYears(13).toString());
        try (ActivityController<StudentBirthdayActivity> c = Robolectric.buildActivity(StudentBirthdayActivity.class, menu(15)).setup()) {
            ExpandableHeightGridView grid = c.get().findViewById(R.id.bday_grid_view);
            TestSession.waitFor(() -> grid.getAdapter() != null);
            View first = grid.getAdapter().getView(0, null, grid);
            // The description is the section and "Today", separated by a comma.
            assertEquals("Ananya Rao VIII-A, Today", text(first, R.id.name) + " " + text(first, R.id.des));
        }
    }

    @Test
    public void classmatesPagesStopAfterAnEmptyPageAndAFailedPageIsAskedAgain() throws Exception {
        TestSession.signIn("student", "student123");
        // Once a page comes back empty, no further page may be asked for.
        addStudents(25, 8); // VIII-A: 10 classmates, a full first page and an empty second
        try (ActivityController<ClassmatesActivity> c = Robolectric.buildActivity(ClassmatesActivity.class, menu(11)).setup()) {
            RecyclerView list = c.get().findViewById(R.id.recycler_view);
            TestSession.waitFor(() -> list.getAdapter().getItemCount() == 10);
            // Scrolling to the end asks for the second page, which is empty.
            list.scrollBy(0, 5000);
            TestSession.settle();
            synchronized (session.server.store()) { // a request now would leave its loading row in the list
                // Scrolling up and back down would ask again if paging had not stopped. The count
                // must stay at 10, with no loading row.
                list.scrollBy(0, -300);
                list.scrollBy(0, 5000);
                TestSession.settle();
                assertEquals(10, list.getAdapter().getItemCount());
            }
        }
        // Two more students make 12 classmates, so the second page now holds 2.
        addStudents(25, 2);
        try (ActivityController<ClassmatesActivity> c = Robolectric.buildActivity(ClassmatesActivity.class, menu(11)).setup()) {
            RecyclerView list = c.get().findViewById(R.id.recycler_view);
            TestSession.waitFor(() -> list.getAdapter().getItemCount() == 10);
            // Nothing listens on port 1, so the next page request fails.
            Util.setBaseUrl("http://127.0.0.1:1/"); // offline
            ServiceLoader.recreate();
            list.scrollBy(0, 5000);
            // The failed page shows the "No Internet Connection" toast.
            TestSession.waitFor(() -> "No Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
            // Restores the session server's address, so the same page can be asked for again.
            Util.setBaseUrl("http://127.0.0.1:" + session.server.getPort() + "/");
            ServiceLoader.recreate();
            list.scrollBy(0, -300);
            list.scrollBy(0, 5000);
            // Scrolling again after the failure loads the missed page: 10 + 2 = 12.
            TestSession.waitFor(() -> list.getAdapter().getItemCount() == 12);
            assertEquals(12, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void serverErrorsShowTheirMessageAndAnExpiredTokenGoesToLogin() throws Exception {
        TestSession.signIn("student", "student123");
        // A bare intent without menu extras, opened as a student.
        Intent classAttendance = new Intent(RuntimeEnvironment.getApplication(), ClassAttendanceActivity.class);
        try (ActivityController<ClassAttendanceActivity> c = Robolectric.buildActivity(ClassAttendanceActivity.class, classAttendance).setup()) {
            TestSession.waitFor(() -> ShadowToast.getLatestToast() != null);
            // The server's error message is shown as a toast, and the screen stays open.
            assertEquals("Class attendance is for staff only", ShadowToast.getTextOfLatestToast());
            assertFalse(c.get().isFinishing());
        }
        // The server no longer accepts the signed-in token.
        session.server.forgetToken(Util.getUser(RuntimeEnvironment.getApplication()).getToken());
        try (ActivityController<ClassAttendanceActivity> c = Robolectric.buildActivity(ClassAttendanceActivity.class, classAttendance).setup()) {
            // With the token rejected, the screen finishes and starts LoginActivity.
            TestSession.waitFor(() -> c.get().isFinishing());
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
