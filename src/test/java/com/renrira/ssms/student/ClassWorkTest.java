/*
 * Signs in as a student before each test, then opens the classwork screen from its menu entry and
 * checks the day pager: it starts on the newer of two days, that day's subject rows are correct,
 * and its left arrow moves back to the older day, whose own left arrow is disabled. page() finds a
 * pager page by the date it shows, and HomeworkTest reuses it for the same layout.
 */
package com.renrira.ssms.student;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renrira.ssms.R;
import com.renrira.ssms.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClassWorkTest {
    private TestSession session;

    @Before
    public void setUp() throws Exception {
        session = new TestSession();
        // Signs in here so that menu lookups in the test see a signed-in student.
        TestSession.signIn("student", "student123");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The pager's page showing that date, or null. */
    static View page(ViewPager pager, String date) {
        // Searches only the pages the pager has already attached as children; a caller that gets
        // null should wait and try again, not fail.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Assumes every page layout has a homework_date TextView.
            if (((TextView) pager.getChildAt(i).findViewById(R.id.homework_date)).getText().toString().equals(date)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void classworkOpensOnTheNewestDayAndPagesBack() throws Exception {
        Intent open = TestSession.menu("Classwork");
        // visible() attaches the window so the pager lays out its pages; try-with-resources closes
        // the controller, which destroys the activity at the end.
        try (ActivityController<ClassWorkActivity> c = Robolectric.buildActivity(ClassWorkActivity.class, open).setup().visible()) {
            ClassWorkActivity activity = c.get();
            ViewPager pager = activity.findViewById(R.id.view_pager);
            // Both days must be built before the page() lookups below; waiting on both avoids a
            // null from whichever page is created later.
            TestSession.waitFor(() -> page(pager, "Tue, 15 Dec 2026") != null && page(pager, "Mon, 14 Dec 2026") != null);
            assertEquals("Classwork", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
            assertEquals(2, pager.getAdapter().getCount());
            // Current item 1 of 2 means the days are ordered oldest first and the screen opens on
            // the last one, the newest.
            assertEquals(1, pager.getCurrentItem());
            View newest = page(pager, "Tue, 15 Dec 2026");
            ListView subjects = newest.findViewById(R.id.homework_list);
            assertEquals(2, subjects.getAdapter().getCount());
            // Builds the row through the adapter directly, so the ListView does not need a layout
            // pass.
            View row = subjects.getAdapter().getView(1, null, subjects);
            assertEquals("English", ((TextView) row.findViewById(R.id.homework_subject)).getText().toString());
            assertEquals("Reading: The Last Leaf.", ((TextView) row.findViewById(R.id.homework_assigned)).getText().toString());
            assertEquals("E", ((TextView) row.findViewById(R.id.subject_icon)).getText().toString());

            // The left arrow moves from item 1 to item 0, the older day.
            newest.findViewById(R.id.left_arrow).performClick();
            assertEquals(0, pager.getCurrentItem());
            // Item 0 has no older day before it, so its left arrow is disabled.
            assertEquals(false, page(pager, "Mon, 14 Dec 2026").findViewById(R.id.left_arrow).isEnabled());
        }
    }
}
