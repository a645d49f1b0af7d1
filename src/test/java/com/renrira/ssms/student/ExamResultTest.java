/*
 * Opens the exam result screen from its menu entry and checks two results grouped under their exam
 * headers, with the marks and attendance status of the first. It then stops the server and opens
 * the screen again with the same intent. The same two results must still appear, so they have to
 * come from data kept during the first visit.
 */
package com.renrira.ssms.student;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.TestSession;
import com.renrira.ssms.student.adapter.ExamResultListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ExamResultTest {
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

    /**
     * Builds the screen, waits for its list, and returns the adapter. The controller is closed on
     * return, but the adapter stays readable.
     */
    private static ExamResultListAdapter show(Intent open) throws Exception {
        try (ActivityController<ExamResultActivity> c = Robolectric.buildActivity(ExamResultActivity.class, open).setup()) {
            StickyListHeadersListView list = c.get().findViewById(R.id.exam_result_list);
            // The adapter is set only once results are loaded, so a non-null adapter is the signal
            // to stop waiting.
            TestSession.waitFor(() -> list.getAdapter() != null);
            return (ExamResultListAdapter) list.getAdapter();
        }
    }

    @Test
    public void resultsShowUnderTheirExamAndStayReadableOffline() throws Exception {
        Intent open = TestSession.menu("Exam Result");
        ExamResultListAdapter results = show(open);
        assertEquals(2, results.getCount());
        // Passing null for the convertView and the parent makes the adapter inflate a new header
        // view.
        assertEquals("Half Yearly", ((TextView) results.getHeaderView(0, null, null)).getText().toString());
        assertEquals("Unit Test 1", ((TextView) results.getHeaderView(1, null, null)).getText().toString());
        View row = results.getView(0, null, null);
        assertEquals("78 / 100", ((TextView) row.findViewById(R.id.exam_marks)).getText().toString());
        assertEquals("Present", ((TextView) row.findViewById(R.id.exam_status)).getText().toString());

        // From here on no request can reach the server, so the second show() has to get its rows
        // from data stored during the first.
        session.stop();
        assertEquals(2, show(open).getCount());
    }
}
