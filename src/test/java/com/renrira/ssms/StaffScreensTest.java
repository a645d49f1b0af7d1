/*
 * Exercises the staff screens as admin and as teacher: the paged staff list and its department
 * filter, staff profiles, the attendance pickers and month calendar, staff on leave for a picked
 * date, the teacher timetable and the birthday grid. Each test signs in as a seeded user on a
 * fresh TestSession, opens screens through Robolectric's ActivityController, and waits on an
 * adapter count, a label or a toast before asserting. Several tests wrap two requests in
 * synchronized on the server's Store, which, as their comments say, makes the server answer them
 * out of order. They then check that only the later answer is shown. Activities the screens start
 * are read with getNextStartedActivity, and their results are fed back with receiveResult.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renrira.ssms.common.model.Staff;
import com.renrira.ssms.fragments.MyTimeTableFragment;
import com.renrira.ssms.model.StaffBirthday;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class StaffScreensTest {
    /**
     * Replaced before every test and stopped after it;
     * staffAttendanceMonthColoursCountsToastsPhotoAndCachedMonthWhenOffline also stops it part way
     * through to test offline behaviour.
     */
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
     * Reads the text of the TextView with that id; it fails with a ClassCastException if the view
     * is of another type.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a row through the ListView that the sticky-header list wraps, with a null view, so
     * the screen's handler has to work from the position and the item id alone.
     */
    private static void tap(StickyListHeadersListView list, int position) {
        ListView rows = list.getWrappedList();
        rows.performItemClick(null, position, rows.getItemIdAtPosition(position));
    }

    /**
     * The month is given 1-based and shifted to GregorianCalendar's 0-based field, so day(y, 12,
     * d) builds month index 11, December, at midnight local time.
     */
    private static Date day(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    @Test
    public void staffListPagesByDepartmentAndOpensTheFullProfile() throws Exception {
        TestSession.signIn("admin", "admin123");
        try (ActivityController<StaffListActivity> c = Robolectric.buildActivity(StaffListActivity.class, TestSession.menu("Staff")).setup()) {
            StaffListActivity activity = c.get();
            Spinner departments = activity.findViewById(R.id.class_section);
            StickyListHeadersListView list = activity.findViewById(R.id.student_list);
            // As admin the list first shows 8 staff, and the spinner holds All Departments plus
            // three departments, 4 entries in all.
            TestSession.waitFor(() -> list.getAdapter().getCount() == 8);
            assertEquals("All Departments", departments.getItemAtPosition(0).toString());
            assertEquals(4, departments.getCount());
            // Selecting row 7, the last one loaded, requests the next page, which brings the total
            // to 10.
            list.getWrappedList().setSelection(7);
            TestSession.waitFor(() -> list.getAdapter().getCount() == 10);
            assertEquals(10, list.getAdapter().getCount());

            // Spinner position 2 swaps the list for that department's 3 staff instead of adding to
            // it, so the count falls from 10 to 3.
            departments.setSelection(2);
            TestSession.waitFor(() -> list.getAdapter().getCount() == 3);
            assertEquals("Anita Joshi", ((Staff) list.getAdapter().getItem(0)).getName());
            assertEquals(3, list.getAdapter().getCount());

            // Going back to All Departments restarts paging from the first page of 8.
            departments.setSelection(0);
            TestSession.waitFor(() -> list.getAdapter().getCount() == 8);
            synchronized (session.server.store()) { // the server answers the next page after another department is picked
                list.getWrappedList().setSelection(7);
                TestSession.settle();
                departments.setSelection(1);
                TestSession.settle();
            }
            // Only the 4 staff of the department at position 1 may remain; the page requested
            // under All Departments comes back after the switch and must be dropped, which the
            // settle and the repeated count check.
            TestSession.waitFor(() -> list.getAdapter().getCount() == 4);
            TestSession.settle();
            assertEquals(4, list.getAdapter().getCount());
            // Row 1 of that department opens the full profile, which as admin shows the mobile
            // number, the user name and a leave history of 2 entries; each entry gives day, month,
            // year, the part of the day and the leave type.
            tap(list, 1);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(StaffProfileActivity.class.getName(), next.getComponent().getClassName());
            try (ActivityController<StaffProfileActivity> p = Robolectric.buildActivity(StaffProfileActivity.class, next).setup()) {
                StaffProfileActivity profile = p.get();
                TestSession.waitFor(() -> text(profile, R.id.name).length() > 0);
                assertEquals("Neha Kapoor", text(profile, R.id.name));
                assertEquals("9830000011", text(profile, R.id.mobile));
                assertEquals("teacher", text(profile, R.id.user_name));
                ViewGroup leaves = profile.findViewById(R.id.leaves);
                assertEquals("03 Dec 2026: First Half Leave (Casual Leave)", ((TextView) leaves.getChildAt(0)).getText().toString());
                assertEquals(2, leaves.getChildCount());
            }
        }
    }

    @Test
    public void teacherSearchesStaffSeesTheProfileTheOptionsAllowAndTheListReloads() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        try (ActivityController<StaffListActivity> c = Robolectric.buildActivity(StaffListActivity.class, TestSession.menu("Staff")).setup()) {
            StaffListActivity activity = c.get();
            StickyListHeadersListView list = activity.findViewById(R.id.student_list);
            // A teacher gets the same first page of 8 before opening the search screen.
            TestSession.waitFor(() -> list.getAdapter().getCount() == 8);
            activity.findViewById(R.id.search_view).performClick();
            Intent searchIntent = shadowOf(activity).getNextStartedActivity();
            try (ActivityController<SearchStaffActivity> s = Robolectric.buildActivity(SearchStaffActivity.class, searchIntent).setup()) {
                SearchStaffActivity search = s.get();
                StickyListHeadersListView results = search.findViewById(R.id.student_list);
                ((TextView) search.findViewById(R.id.search_field)).setText("neha");
                // Typing "neha" yields one match, and tapping it starts the profile with staff_pk
                // 11.
                TestSession.waitFor(() -> results.getAdapter().getCount() == 1);
                tap(results, 0);
                Intent next = shadowOf(search).getNextStartedActivity();
                assertEquals(11, next.getLongExtra("staff_pk", -1));
                try (ActivityController<StaffProfileActivity> p = Robolectric.buildActivity(StaffProfileActivity.class, next).setup()) {
                    StaffProfileActivity profile = p.get();
                    TestSession.waitFor(() -> text(profile, R.id.name).length() > 0);
                    // Unlike the admin view, a teacher's view of a profile shows the contact block
                    // but neither the credentials nor the leave history.
                    assertEquals(View.VISIBLE, profile.findViewById(R.id.contact_view).getVisibility());
                    assertEquals(View.GONE, profile.findViewById(R.id.credential_view).getVisibility());
                    assertEquals(View.GONE, profile.findViewById(R.id.leave_history_view).getVisibility());
                }
                // Any result from the profile, here a cancel, makes the search screen finish with
                // RESULT_OK, which the list screen receives below.
                shadowOf(search).receiveResult(next, Activity.RESULT_CANCELED, null);
                assertTrue(search.isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
            }
            shadowOf(activity).receiveResult(searchIntent, Activity.RESULT_OK, null);
            // On that result the list is emptied at once, with 0 asserted without waiting, and
            // then refilled with its first page of 8.
            assertEquals(0, list.getAdapter().getCount());
            TestSession.waitFor(() -> list.getAdapter().getCount() == 8);
            assertEquals(8, list.getAdapter().getCount());
        }
    }

    @Test
    public void adminPicksAStaffMemberByDepartmentOrByNameForAttendance() throws Exception {
        TestSession.signIn("admin", "admin123");
        Intent intent = TestSession.menu("Staff Attendance");
        try (ActivityController<StaffListForAttendanceActivity> c = Robolectric.buildActivity(StaffListForAttendanceActivity.class, intent).setup()) {
            StaffListForAttendanceActivity activity = c.get();
            StickyListHeadersListView list = activity.findViewById(R.id.student_list);
            // The attendance picker opens on the same 8-row first page and offers the same
            // department spinner.
            TestSession.waitFor(() -> list.getAdapter().getCount() == 8);
            synchronized (session.server.store()) { // the server answers the next page after another department is picked
                list.getWrappedList().setSelection(7);
                TestSession.settle();
                ((Spinner) activity.findViewById(R.id.class_section)).setSelection(1);
                TestSession.settle();
            }
            // As on the staff list, only the 4 rows of the department at position 1 remain once
            // the late page has been dropped.
            TestSession.waitFor(() -> list.getAdapter().getCount() == 4);
            TestSession.settle();
            assertEquals(4, list.getAdapter().getCount());
            // Tapping row 1 hands the attendance screen the staff pk, name and department name,
            // plus an image URL that ends in the seeded file path for pk 11.
            tap(list, 1);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(StaffAttendanceActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(11, next.getLongExtra("staffPk", -1));
            assertEquals("Neha Kapoor", next.getStringExtra("staff_name"));
            assertEquals("Science", next.getStringExtra("staff_dep"));
            assertTrue(next.getStringExtra("staff_image").endsWith("/files/seed/staff_11.png"));

            activity.findViewById(R.id.search_view).performClick();
            Intent searchIntent = shadowOf(activity).getNextStartedActivity();
            try (ActivityController<SearchStaffForAttendanceActivity> s = Robolectric.buildActivity(SearchStaffForAttendanceActivity.class, searchIntent).setup()) {
                SearchStaffForAttendanceActivity search = s.get();
                StickyListHeadersListView results = search.findViewById(R.id.student_list);
                TextView field = search.findViewById(R.id.search_field);
                field.setText("a");
                TestSession.waitFor(() -> results.getAdapter().getCount() == 8);
                synchronized (session.server.store()) { // the replies for the next page of "a" and for "Neha" come too late and are dropped
                    results.getWrappedList().setSelection(7);
                    TestSession.settle();
                    field.setText("Neha");
                    field.setText("Anita");
                }
                // The wait accepts any count; settling and then asserting exactly 1 shows that the
                // dropped replies added no rows to the final query's result, whose tap passes
                // staffPk 14.
                TestSession.waitFor(() -> results.getAdapter().getCount() > 0);
                TestSession.settle();
                assertEquals(1, results.getAdapter().getCount());
                tap(results, 0);
                assertEquals(14, shadowOf(search).getNextStartedActivity().getLongExtra("staffPk", -1));
                // The Intent the list screen started is passed as the request; the search screen
                // still reports RESULT_OK for the returning result.
                shadowOf(search).receiveResult(next, Activity.RESULT_CANCELED, null);
                assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
            }
        }
    }

    @Test
    public void staffAttendanceMonthColoursCountsToastsPhotoAndCachedMonthWhenOffline() throws Exception {
        TestSession.signIn("admin", "admin123");
        // The extras mirror what the picker sends, and the image URL uses the running server's
        // port, so the Intent can only be built after the session has started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StaffAttendanceActivity.class)
                .putExtra("staffPk", 11L).putExtra("staff_name", "Neha Kapoor").putExtra("staff_dep", "Science")
                .putExtra("staff_image", "http://127.0.0.1:" + session.server.getPort() + "/files/seed/staff_11.png");
        try (ActivityController<StaffAttendanceActivity> c = Robolectric.buildActivity(StaffAttendanceActivity.class, intent).setup()) {
            StaffAttendanceActivity activity = c.get();
            assertEquals("Neha Kapoor", text(activity, R.id.app_title));
            assertEquals("Science", text(activity, R.id.app_sub_title));
            // settle gives the calendar fragment time to attach before it is looked up by id and
            // moved.
            TestSession.settle();
            CaldroidFragment calendar = (CaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.attendance_calendar);
            calendar.moveToDate(day(2026, 12, 1));
            // Moving to December loads that month's totals of 1.5 present, 1 absent and 0.5 leave;
            // the fractions show half-day entries counted as 0.5.
            TestSession.waitFor(() -> "1.5".equals(text(activity, R.id.present_count_text)));
            assertEquals("1.5", text(activity, R.id.present_count_text));
            assertEquals("1", text(activity, R.id.absent_count_text));
            assertEquals("0.5", text(activity, R.id.leave_count_text));

            // Calling the Caldroid listener directly acts as a tap on a day; the toast puts the
            // day's status, in-time, out-time and leave type on separate lines.
            calendar.getCaldroidListener().onSelectDate(day(2026, 12, 3), null);
            assertEquals("03 Dec 2026: First Half Leave\nIn-Time: 11:35\nOut-Time: 15:05\nLeave Type: Casual Leave",
                    ShadowToast.getTextOfLatestToast());

            // The next month has no records, so a toast reports it and all three counters go back
            // to 0.
            calendar.nextMonth();
            TestSession.waitFor(() -> "Attendance for this month is not found".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Attendance for this month is not found", ShadowToast.getTextOfLatestToast());
            assertEquals("0 0 0", text(activity, R.id.present_count_text) + " " + text(activity, R.id.absent_count_text)
                    + " " + text(activity, R.id.leave_count_text));

            // Tapping the photo opens a dialog with the enlarged image inside its custom frame;
            // clicking that image starts the picture screen with the staff name as imageInfo and
            // the same URL.
            activity.findViewById(R.id.image).performClick();
            ViewGroup enlarged = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
            enlarged.getChildAt(0).performClick();
            Intent picture = shadowOf(activity).getNextStartedActivity();
            assertEquals(ProfilePictureActivity.class.getName(), picture.getComponent().getClassName());
            assertEquals("Neha Kapoor", picture.getStringExtra("imageInfo"));
            assertEquals(intent.getStringExtra("staff_image"), picture.getStringExtra("image"));
        }

        // Once the server is stopped, reopening the same staff and month shows the earlier totals
        // from the cache together with the cached-data toast.
        session.stop();
        try (ActivityController<StaffAttendanceActivity> c = Robolectric.buildActivity(StaffAttendanceActivity.class, intent).setup()) {
            StaffAttendanceActivity activity = c.get();
            TestSession.settle();
            ((CaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.attendance_calendar)).moveToDate(day(2026, 12, 1));
            TestSession.waitFor(() -> "1.5".equals(text(activity, R.id.present_count_text)));
            assertEquals("1.5", text(activity, R.id.present_count_text));
            assertEquals(activity.getString(R.string.view_cached_data), ShadowToast.getTextOfLatestToast());
        }
        // another staff member's month is not in the cache
        try (ActivityController<StaffAttendanceActivity> c = Robolectric.buildActivity(StaffAttendanceActivity.class, intent.putExtra("staffPk", 13L)).setup()) {
            StaffAttendanceActivity activity = c.get();
            TestSession.settle();
            ((CaldroidFragment) activity.getSupportFragmentManager().findFragmentById(R.id.attendance_calendar)).moveToDate(day(2026, 12, 1));
            // Staff pk 13 has no cached month and the server is down, so the present counter stays
            // at 0; putExtra changed the shared intent, so it now carries pk 13.
            TestSession.settle();
            assertEquals("0", text(activity, R.id.present_count_text));
        }
    }

    @Test
    public void staffOnLeaveForAPickedDate() throws Exception {
        TestSession.signIn("admin", "admin123");
        try (ActivityController<StaffOnLeaveActivity> c = Robolectric.buildActivity(StaffOnLeaveActivity.class, TestSession.menu("Staff on Leave")).setup()) {
            StaffOnLeaveActivity activity = c.get();
            StickyListHeadersListView list = activity.findViewById(R.id.staff_list_view);
            // On opening, the default date has no staff on leave, which is reported by a toast.
            TestSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("No Such Staff Found...", ShadowToast.getTextOfLatestToast());

            synchronized (session.server.store()) { // the server answers 20 Nov after 03 Dec is picked
                // DatePickerDialog months are 0-based, so 10 and 11 are November and December;
                // each pass opens the picker, sets a date in 2026 and confirms it.
                for (int[] monthAndDay : new int[][]{{10, 20}, {11, 3}}) {
                    activity.findViewById(R.id.date_view).performClick();
                    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                    picker.updateDate(2026, monthAndDay[0], monthAndDay[1]);
                    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    TestSession.settle();
                }
            }
            // Only the later pick's 3 rows and heading may show, even though the delayed reply for
            // the first date also arrives.
            TestSession.waitFor(() -> list.getAdapter().getCount() == 3);
            TestSession.settle();
            assertEquals("Thu, 03 Dec 2026", text(activity, R.id.date));
            assertEquals(3, list.getAdapter().getCount());
            // The contact line of each row joins the status and the leave type with a middle dot.
            View first = list.getAdapter().getView(0, null, list.getWrappedList());
            assertEquals("Anita Joshi", ((TextView) first.findViewById(R.id.name)).getText().toString());
            assertEquals("Leave · Casual Leave", ((TextView) first.findViewById(R.id.contact)).getText().toString());
        }
    }

    @Test
    public void teacherTimetableHasADayTabPerDayAndAnotherTeacherCanBePicked() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        try (ActivityController<StaffTimeTableActivity> c = Robolectric.buildActivity(StaffTimeTableActivity.class, TestSession.menu("Teacher Time Table")).setup()) {
            StaffTimeTableActivity activity = c.get();
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            ViewPager pager = activity.findViewById(R.id.viewpager);
            // The signed-in teacher's timetable gets 6 day tabs, Monday first, with the teacher's
            // own name as the title.
            TestSession.waitFor(() -> tabs.getTabCount() == 6);
            assertEquals("Neha Kapoor", text(activity, R.id.class_name));
            assertEquals("Monday", tabs.getTabAt(0).getText().toString());
            TestSession.settle();
            // Monday's list is reached through the pager adapter's first fragment, whose root view
            // is the ListView; the settle above is needed so that view exists before it is read.
            ListAdapter monday = ((ListView) ((MyTimeTableFragment) ((StaffTimeTableActivity.MyPagerAdapter) pager.getAdapter()).getItem(0)).getView()).getAdapter();
            assertEquals(2, monday.getCount());
            // Each row's text gives the period, its times, the subject and the class section on
            // two lines.
            assertEquals("Period 1  08:00 - 08:40\nScience (VIII-A)", monday.getItem(0).toString());

            // The arrow opens a popup list of teachers; picking row 1 with id 13 loads that
            // teacher's name and 6 tabs.
            activity.findViewById(R.id.down_arrow).performClick();
            ListView teachers = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("Suresh Rawat", ((TextView) teachers.getAdapter().getView(1, null, teachers)).getText().toString());
            teachers.performItemClick(null, 1, 13);
            TestSession.waitFor(() -> "Suresh Rawat".equals(text(activity, R.id.class_name)) && tabs.getTabCount() == 6);
            TestSession.settle();
            // The toast count is taken before tab 2 is selected, so the check proves exactly one
            // new toast: that day has no periods set.
            int toasts = ShadowToast.shownToastCount();
            tabs.getTabAt(2).select();
            TestSession.settle();
            assertEquals("Time table is not set for this day", ShadowToast.getTextOfLatestToast());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());

            activity.findViewById(R.id.down_arrow).performClick();
            teachers = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Row 2 with id 14 has no timetable at all: the name still changes, a toast reports it
            // and every tab is removed.
            teachers.performItemClick(null, 2, 14);
            TestSession.waitFor(() -> "Time table is not set for this class".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Anita Joshi", text(activity, R.id.class_name));
            assertEquals(0, tabs.getTabCount());
        }
    }

    @Test
    public void staffBirthdaysOfThisMonthInAGrid() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        // The birthdays are set relative to today so the test holds in any month: staff 14 on the
        // first of this month and staff 15 six months later, and the grid must list the first
        // while a name is checked as absent.
        LocalDate today = LocalDate.now();
        JsonObject anita = session.server.store().find("staff", 14);
        anita.addProperty("dob", today.withDayOfMonth(1).withYear(1985).toString());
        session.server.store().find("staff", 15).addProperty("dob", today.withDayOfMonth(1).plusMonths(6).withYear(1990).toString());
        try (ActivityController<StaffBirthdayActivity> c = Robolectric.buildActivity(StaffBirthdayActivity.class, TestSession.menu("Staff Birthdays")).setup()) {
            StaffBirthdayActivity activity = c.get();
            android.widget.GridView grid = activity.findViewById(R.id.bday_grid_view);
            // A non-null adapter is the signal that the grid has been filled, and its items are
            // then read as StaffBirthday objects.
            TestSession.waitFor(() -> grid.getAdapter() != null);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                names.add(((StaffBirthday) grid.getAdapter().getItem(i)).getName());
            }
            assertTrue(names.contains("Anita Joshi"));
            assertFalse(names.contains("Priya Nair"));
        }
    }
}
