/*
 * Exercises the circular screens against a fresh TestSession per test, created in setUp and
 * stopped in tearDown. A student's list opens a read-only detail whose attachment downloads into
 * the MediaStore provider. A detail opened by pk alone either loads or shows a toast, depending on
 * who is signed in. A teacher's edit flows back through result code 213, from editor to detail to
 * list. The list helper waits for the adapter's row count and then asserts it.
 */
package com.renrira.ssms;

import static com.renrira.ssms.CommunicationTest.menu;
import static com.renrira.ssms.CommunicationTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrira.ssms.model.Circular;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CircularTest {
    private TestSession session;

    @Before
    public void setUp() throws Exception {
        session = new TestSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static ListView list(CircularListActivity screen, int rows) throws InterruptedException {
        ListView list = screen.findViewById(R.id.circular_list);
        // The assert repeats the wait's condition, so the count is still checked and reported even
        // if the wait returns without it holding.
        TestSession.waitFor(() -> list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void aStudentReadsAPublicCircularAndDownloadsItsFile() throws Exception {
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore inserts to this
        // provider, whose rows the last assert reads.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        CircularListActivity screen = start(menu("student", "student123", "Circulars"));
        ListView list = list(screen, 1);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        // The default is true, so this passes only when the list put editable=false in the intent.
        assertFalse(open.getBooleanExtra("editable", true));
        CircularDetailActivity detail = start(open);
        assertEquals("Winter break", ((TextView) detail.findViewById(R.id.circular_title)).getText().toString());
        assertEquals("20 Dec 2025", ((TextView) detail.findViewById(R.id.circular_date)).getText().toString());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ok_action).getVisibility());
        View file = ((LinearLayout) detail.findViewById(R.id.attachments)).getChildAt(0);
        assertEquals("notice.pdf", ((TextView) file.findViewById(R.id.file_name)).getText().toString());
        file.performClick();
        TestSession.waitFor(() -> "File Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // The saved display name gains _7 before the extension, so it differs from the notice.pdf
        // label the detail shows.
        assertEquals("notice_7.pdf", media.rows.get(0).getAsString(MediaStore.Downloads.DISPLAY_NAME));
    }

    @Test
    public void aCircularByPkIsForThoseWhoMayReadIt() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        // One intent carrying only circular_pk=2 is started twice, so the signed-in user is the
        // only thing that differs between the two starts.
        Intent byPk = new Intent(RuntimeEnvironment.getApplication(), CircularDetailActivity.class).putExtra("circular_pk", 2L);
        CircularDetailActivity detail = start(byPk);
        TextView title = detail.findViewById(R.id.circular_title);
        TestSession.waitFor(() -> title.getText().length() > 0);
        assertEquals("Staff meeting", title.getText().toString());
        // A circular with no attachments hides the attachments section as GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.attachments).getVisibility());

        TestSession.signIn("student", "student123");
        start(byPk);
        TestSession.waitFor(() -> "Circular not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Circular not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staffEditACircularAndTheListShowsIt() throws Exception {
        CircularListActivity screen = start(menu("teacher", "teacher123", "Circulars"));
        // A teacher sees 2 rows where the student saw 1; row 0 is still the Winter break circular.
        list(screen, 2).performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        CircularDetailActivity detail = start(open);
        detail.findViewById(R.id.ok_action).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        AddNewCircularActivity editor = start(edit);
        EditText title = editor.findViewById(R.id.subject);
        assertEquals("Winter break", title.getText().toString());
        assertTrue(((CheckBox) editor.findViewById(R.id.public_check)).isChecked());
        title.setText("Winter break extended");
        ((EditText) editor.findViewById(R.id.date)).setText("22 Dec 2025");
        editor.findViewById(R.id.send_btn).performClick();
        TestSession.waitFor(editor::isFinishing);
        // 213 is the code the editor finishes with after saving; the same code is then handed on
        // to the detail and to the list.
        assertEquals(213, shadowOf(editor).getResultCode());
        assertEquals("Dec", shadowOf(editor).getResultIntent().getStringExtra("month"));
        assertEquals("Winter break extended", Store.str(session.server.store().find("circulars", 1), "title"));

        // Results are delivered by hand because separately built Robolectric activities are not
        // linked: first the editor's result to the detail, then the detail's result to the list.
        shadowOf(detail).receiveResult(edit, 213, shadowOf(editor).getResultIntent());
        assertTrue(detail.isFinishing());
        assertEquals(213, shadowOf(detail).getResultCode());
        shadowOf(screen).receiveResult(open, 213, shadowOf(detail).getResultIntent());
        ListView list = screen.findViewById(R.id.circular_list);
        // Row 0 is waited on until its title changes; its toString joins the title and the date
        // with a newline.
        TestSession.waitFor(() -> ((Circular) list.getAdapter().getItem(0)).getTitle().endsWith("extended"));
        assertEquals("Winter break extended\n22 Dec 2025", list.getAdapter().getItem(0).toString());
    }
}
