/*
 * Exercises communication threads against a fresh TestSession server per test. menu signs in and
 * returns the intent that a main-screen menu entry starts, and start builds the activity named by
 * an intent. openThread chains the two: it taps a list row, starts the captured detail intent and
 * waits until the detail has messages. The tests drive paging, reading, replying with text and a
 * recorded clip, retrying a failed send, downloading and playing audio, read-only school threads
 * and composing with a file. Each checks both the views and the server's store.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renrira.ssms.model.ChatMessage;
import com.renrira.ssms.model.Communication;
import com.renrira.ssms.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import schoolserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CommunicationTest {
    private TestSession session;

    @Before
    public void setUp() throws Exception {
        session = new TestSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Signs in and taps the main screen's menu of that title (as MenuClickHelper starts it): the screen's intent. */
    static Intent menu(String user, String password, String title) throws InterruptedException {
        TestSession.signIn(user, password);
        return TestSession.menu(title);
    }

    /** Builds the screen an intent names, with that intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked, so a caller whose T differs from the intent's class fails with
        // ClassCastException at its assignment.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The thread's screen as the list's row opens it. */
    private CommunicationDetailActivity openThread(String user, String password, String menuTitle, int row) throws Exception {
        return openThread(start(menu(user, password, menuTitle)), row);
    }

    /**
     * getChildCount counts laid-out children, so the row must be on screen; the started intent is
     * read from the list's shadow and built by hand.
     */
    private CommunicationDetailActivity openThread(CommunicationActivity list, int row) throws Exception {
        RecyclerView rows = list.findViewById(R.id.communication_list_rv);
        TestSession.waitFor(() -> rows.getChildCount() > row);
        rows.getChildAt(row).performClick();
        CommunicationDetailActivity detail = start(shadowOf(list).getNextStartedActivity());
        // Callers index into messages, so the helper waits until it has at least one entry.
        TestSession.waitFor(() -> detail.messages.size() > 0);
        return detail;
    }

    @Test
    public void listsMyThreadsPagedAndOpensOne() throws Exception {
        // Fifteen extra threads to the signed-in student make 16 in all, counting the seeded one;
        // that is one more than the first page of 15 checked below.
        for (int i = 0; i < 15; i++) {
            JsonObject old = Util.convert("{\"from_user_pk\": 104, \"to_user_pk\": 101, \"subject\": \"Old\", \"date\": 1, \"unread_for\": []}", JsonObject.class);
            session.server.store().insert("communications", old);
        }
        CommunicationActivity list = start(menu("student", "student123", "Communication"));
        RecyclerView rows = list.findViewById(R.id.communication_list_rv);
        // The first load shows 15 rows although 16 threads exist, so the list is paged.
        TestSession.waitFor(() -> rows.getAdapter().getItemCount() == 15);
        assertEquals(View.VISIBLE, list.findViewById(R.id.compose_btn).getVisibility());
        TestSession.settle();
        TextView name = rows.getChildAt(0).findViewById(R.id.user_name);
        assertEquals("Neha Kapoor", name.getText().toString());
        assertEquals("Science project", ((TextView) rows.getChildAt(0).findViewById(R.id.subject)).getText().toString());
        // A black name and a visible status icon are what row 0 shows for this thread before it
        // has been opened.
        assertEquals(list.getColor(R.color.black), name.getCurrentTextColor());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.status_icon).getVisibility());

        // Scrolling far past the end asks for the next page, which adds the one remaining thread.
        rows.scrollBy(0, 100000);
        TestSession.waitFor(() -> rows.getAdapter().getItemCount() == 16);
        assertEquals(16, rows.getAdapter().getItemCount());

        // Back at the top and settled, position 0 has a view holder again that can be clicked.
        rows.scrollToPosition(0);
        TestSession.settle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CommunicationDetailActivity.class.getName(), open.getComponent().getClassName());
        // Row 0 is pk 1, the seeded thread, not one of the 15 inserted ones.
        assertEquals(1, ((Communication) open.getParcelableExtra("communication")).getPk());
        assertTrue(open.getBooleanExtra("isCommunication", false));
    }

    @Test
    public void threadShowsItsMessagesByDayAndIsThenRead() throws Exception {
        CommunicationDetailActivity detail = openThread("student", "student123", "Communication", 0);
        // Four entries: a Long before each of the two ChatMessages, so each message is preceded by
        // its own day header.
        assertEquals(4, detail.messages.size());
        assertTrue(detail.messages.get(0) instanceof Long);
        assertEquals("Ma'am, may I submit the project on Monday?", ((ChatMessage) detail.messages.get(1)).getMessage());
        assertTrue(detail.messages.get(2) instanceof Long);
        // The reply at index 3 is not the student's own message.
        assertFalse(((ChatMessage) detail.messages.get(3)).isSelf());
        RecyclerView rows = detail.findViewById(R.id.messages_recycler_view);
        TestSession.settle();
        // Adapter position 3 matches index 3 of messages, so headers and messages are separate
        // rows of the list.
        assertEquals("Yes. Listen to the note.", ((TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.type_message_area).getVisibility());
        // Opening the thread as a participant empties its unread_for on the server; the
        // school-thread test leaves it at one entry.
        assertEquals(0, session.server.store().find("communications", 1).getAsJsonArray("unread_for").size());
    }

    @Test
    public void replyCarriesTextAndARecordedClipOnce() throws Exception {
        // Granted up front so the long click can start recording without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CommunicationDetailActivity detail = openThread("student", "student123", "Communication", 0);
        ImageButton record = detail.findViewById(R.id.record_btn);
        record.performLongClick();
        // fileName is the static path the activity records to; the test writes three bytes there
        // itself, so the file exists with content before recording stops.
        File clip = new File((String) ReflectionHelpers.getStaticField(CommunicationDetailActivity.class, "fileName"));
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        // An ACTION_UP on the button ends the recording, which then shows as one attachment in the
        // compose area.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        View attached = detail.findViewById(R.id.compose_attach_container);
        TestSession.waitFor(() -> ((android.view.ViewGroup) attached).getChildCount() == 1);

        ((EditText) detail.findViewById(R.id.message_edit_view)).setText("Here is my question");
        detail.findViewById(R.id.send_btn).performClick();
        // The sent message is taken right after the click as the last entry of messages, and its
        // status is waited on until it is SENT.
        ChatMessage sent = (ChatMessage) detail.messages.get(detail.messages.size() - 1);
        TestSession.waitFor(() -> sent.getMessageStatus() == ChatMessage.STATUS_SENT);
        // The reply is the last stored message of thread 1, and it carries both the text and the
        // clip's file name.
        List<JsonObject> stored = session.server.store().where("communication_messages", m -> Store.lng(m, "communication_pk", 0) == 1);
        JsonObject reply = stored.get(stored.size() - 1);
        assertEquals("Here is my question", Store.str(reply, "message"));
        assertEquals(clip.getName(), Store.str(reply.getAsJsonArray("attachments").get(0).getAsJsonObject(), "file_name"));
        // The compose area is emptied after the send.
        assertEquals(0, ((android.view.ViewGroup) attached).getChildCount());

        ((EditText) detail.findViewById(R.id.message_edit_view)).setText("Thank you");
        detail.findViewById(R.id.send_btn).performClick();
        // The next message is looked up at the reply's pk plus one; it must have no attachments,
        // which shows the clip went out only once.
        TestSession.waitFor(() -> session.server.store().find("communication_messages", Store.lng(reply, "pk", 0) + 1) != null);
        JsonObject second = session.server.store().find("communication_messages", Store.lng(reply, "pk", 0) + 1);
        assertEquals("Thank you", Store.str(second, "message"));
        assertEquals(0, second.getAsJsonArray("attachments").size());
    }

    @Test
    public void aFailedReplyIsSentAgainByTryAgain() throws Exception {
        CommunicationDetailActivity detail = openThread("student", "student123", "Communication", 0);
        // The thread object is kept before it is removed from the store, so the send fails and the
        // thread can be put back for the retry.
        JsonObject thread = session.server.store().find("communications", 1);
        session.server.store().remove("communications", 1);
        ((EditText) detail.findViewById(R.id.message_edit_view)).setText("Are you there?");
        detail.findViewById(R.id.send_btn).performClick();
        ChatMessage sent = (ChatMessage) detail.messages.get(detail.messages.size() - 1);
        // A FAILED status shows the try-again button on that message's row.
        TestSession.waitFor(() -> sent.getMessageStatus() == ChatMessage.STATUS_FAILED);
        TestSession.settle();
        RecyclerView rows = detail.findViewById(R.id.messages_recycler_view);
        View row = rows.findViewHolderForAdapterPosition(detail.messages.size() - 1).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.tryAgainButton).getVisibility());

        // Adding the saved object back to the communications array restores thread 1 before the
        // retry.
        session.server.store().array("communications").add(thread);
        row.findViewById(R.id.tryAgainButton).performClick();
        TestSession.waitFor(() -> sent.getMessageStatus() == ChatMessage.STATUS_SENT);
        TestSession.settle();
        // The row is fetched again after the retry, so the asserts read the views bound for the
        // SENT status.
        row = rows.findViewHolderForAdapterPosition(detail.messages.size() - 1).itemView;
        assertEquals(R.drawable.ic_check, shadowOf(((ImageView) row.findViewById(R.id.status_image_view)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row.findViewById(R.id.tryAgainButton).getVisibility());
    }

    @Test
    public void anAudioAttachmentDownloadsThenPlays() throws Exception {
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Every media source reports a 1000 ms duration with no preparation delay, so playback can
        // start within the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CommunicationDetailActivity detail = openThread("student", "student123", "Communication", 0);
        TestSession.settle();
        RecyclerView rows = detail.findViewById(R.id.messages_recycler_view);
        ImageButton button = rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.start_stop_button);
        // The audio row at position 3 starts with a download icon; one click downloads the file
        // and turns the icon to play, and a second click plays it and shows stop.
        assertEquals(R.drawable.ic_file_download, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        TestSession.waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_play);
        // The saved name gains _200 before the extension.
        assertEquals("voice_note_200.mp3", media.rows.get(0).getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        assertTrue(detail.isPlayingMedia());
        assertEquals(R.drawable.ic_stop, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void schoolCommunicationsAreReadOnly() throws Exception {
        // The admin's school menu opens SchoolCommunicationActivity, a CommunicationActivity whose
        // compose button is hidden.
        Intent intent = menu("admin", "admin123", "School Communication");
        CommunicationActivity list = start(intent);
        assertTrue(list instanceof SchoolCommunicationActivity);
        assertEquals(View.GONE, list.findViewById(R.id.compose_btn).getVisibility());
        CommunicationDetailActivity detail = openThread(list, 0);
        // The default is true, so this passes only when isCommunication is false; the detail then
        // shows sender and receiver and hides the reply area.
        assertFalse(detail.getIntent().getBooleanExtra("isCommunication", true));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sender_receiver_layout).getVisibility());
        assertEquals("Aarav Sharma", ((TextView) detail.findViewById(R.id.sender_name)).getText().toString());
        assertEquals("Neha Kapoor", ((TextView) detail.findViewById(R.id.receiver_name)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.type_message_area).getVisibility());
        assertEquals(4, detail.messages.size());
        // Viewing as admin leaves the single entry in unread_for.
        assertEquals(1, session.server.store().find("communications", 1).getAsJsonArray("unread_for").size());
    }

    @Test
    public void composeStartsAThreadWithAFile() throws Exception {
        CommunicationActivity list = start(menu("student", "student123", "Communication"));
        list.findViewById(R.id.compose_btn).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The default is false, so the compose intent must allow attachments.
        assertTrue(intent.getBooleanExtra("canSendAttachment", false));
        ComposeCommunicationActivity compose = start(intent);
        Spinner recipient = compose.findViewById(R.id.recipient);
        // The spinner has no adapter until recipients load; the loop selects the matching name and
        // leaves the selection unchanged if none matches.
        TestSession.waitFor(() -> recipient.getAdapter() != null);
        for (int i = 0; i < recipient.getCount(); i++) {
            if ("Neha Kapoor".equals(recipient.getItemAtPosition(i))) {
                recipient.setSelection(i);
            }
        }
        assertEquals("Neha Kapoor", recipient.getSelectedItem());
        ((EditText) compose.findViewById(R.id.subject)).setText("Trip form");
        ((EditText) compose.findViewById(R.id.message_edit_view)).setText("The signed form is attached.");
        // The file lives in the app's cache dir, and its Uri comes back as the picker's RESULT_OK
        // data, handed by hand to the intent that attach started.
        File file = new File(compose.getCacheDir(), "form.pdf");
        Files.write(file.toPath(), new byte[]{37, 80, 68, 70});
        compose.findViewById(R.id.attach).performClick();
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        compose.findViewById(R.id.send_btn).performClick();
        TestSession.waitFor(compose::isFinishing);

        JsonObject thread = session.server.store().findBy("communications", "subject", "Trip form");
        // The new thread runs from pk 101 to pk 104, the pks the assertions give the student and
        // the chosen recipient; its first message carries form.pdf.
        assertEquals(101, Store.lng(thread, "from_user_pk", 0));
        assertEquals(104, Store.lng(thread, "to_user_pk", 0));
        JsonObject message = session.server.store().findBy("communication_messages", "communication_pk", Store.lng(thread, "pk", 0));
        assertEquals("form.pdf", Store.str(message.getAsJsonArray("attachments").get(0).getAsJsonObject(), "file_name"));
    }
}
