/*
 * Robolectric tests that sign in as a teacher and drive the homework, classwork, exam result,
 * class test and syllabus screens against a local test server. They check both what the screens
 * show and what ends up in that server's store. Before each test, setUp clears FileProvider's
 * cached roots and starts a fresh TestSession, and tearDown stops it afterwards. Helpers pick 14
 * Dec 2026 in a class list, open VIII-A's homework screen, and answer the camera, gallery,
 * document and caption screens. Each next screen is built by hand from the intent the previous one
 * queued, results are passed back with receiveResult, and asynchronous loads are awaited with
 * TestSession.waitFor.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static schoolserver.Store.lng;
import static schoolserver.Store.str;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrira.ssms.model.Syllabus;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import schoolserver.Store;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The screen size is fixed at 411 by 891 dp, because the waits below count laid-out list children,
 * and that count depends on how many rows the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AcademicWorkTest {
    /**
     * Replaced for every test and stopped in tearDown, so no server state carries from one test to
     * the next.
     */
    private TestSession session;
    /**
     * The server's data, read directly to insert rows before a screen loads and to check what a
     * save wrote.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the file roots of the first test's data folder; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so access must be opened before get(null) can read its static
        // value.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        session = new TestSession();
        store = session.server.store();
        // Every test starts already signed in with these teacher credentials, after the new
        // session exists.
        TestSession.signIn("teacher", "teacher123");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Picks 14 Dec 2026 in a homework or classwork list's date picker and waits for that day's classes. */
    private static RecyclerView pickDate(Activity list) throws InterruptedException {
        RecyclerView classes = list.findViewById(R.id.list_rv);
        // Waits for the first load so that the adapter captured next belongs to the initial day;
        // the reload check compares against it.
        TestSession.waitFor(() -> classes.getAdapter() != null);
        RecyclerView.Adapter<?> today = classes.getAdapter();
        list.findViewById(R.id.date_view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so the DECEMBER constant is used rather than the number
        // 12.
        picker.updateDate(2026, Calendar.DECEMBER, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking a date installs a new adapter, and comparing it by identity with the earlier one
        // tells the new day's list from the old one.
        waitForReload(classes, today);
        assertEquals("Mon, 14 Dec 2026", text(list, R.id.date));
        return classes;
    }

    /** Waits until a class list has a new adapter with its six classes laid out. */
    private static void waitForReload(RecyclerView classes, RecyclerView.Adapter<?> before) throws InterruptedException {
        // Both conditions are needed: the adapter can change before its rows are laid out, and six
        // rows alone could still be the previous list.
        TestSession.waitFor(() -> classes.getAdapter() != before && classes.getChildCount() == 6);
    }

    private static View row(RecyclerView list, int position) {
        // A view holder exists only for positions that are already laid out, otherwise the call
        // returns null, so callers first wait for the rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Object parent, int id) {
        // Takes either an Activity or a View as the place to search, so one helper reads both
        // screen headings and fields inside rows.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static EditText field(ListView list, int position) {
        // Uses the child index among laid-out rows, which matches the list position only while the
        // list is scrolled to its top.
        return list.getChildAt(position).findViewById(R.id.homework_detail_item_edit_text);
    }

    private static EditText marks(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.marks);
    }

    /** The homework detail screen of VIII-A on 14 Dec 2026, opened from the Homework menu's list. */
    private static UploadHomeworkDetailActivity homeworkOfVIIIA() throws InterruptedException {
        return homeworkScreenOfVIIIA().get();
    }

    private static ActivityController<UploadHomeworkDetailActivity> homeworkScreenOfVIIIA() throws InterruptedException {
        UploadHomeworkActivity list = Robolectric.buildActivity(UploadHomeworkActivity.class, TestSession.menu("Homework")).setup().get();
        // Position 4 of the six classes on that day is VIII-A, as the first test asserts.
        row(pickDate(list), 4).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<UploadHomeworkDetailActivity> detail = Robolectric.buildActivity(UploadHomeworkDetailActivity.class, intent).setup();
        ListView attachments = detail.get().findViewById(R.id.homework_attachment_list);
        // VIII-A's homework on that day already has one saved attachment, so one attachment row
        // means the saved data has loaded.
        TestSession.waitFor(() -> attachments.getChildCount() == 1);
        // Returns the controller rather than the activity so that a test can recreate the screen.
        return detail;
    }

    /** A camera app on the device, and the photo it takes written where the screen asked: the camera's intent. */
    private static Intent takePhoto(Activity detail) throws Exception {
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        // Registers a camera activity for the capture intent so that it resolves on the test
        // device when the Camera item is chosen.
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        Intent camera = attach(detail, "Camera");
        // Writes 3000 bytes to the Uri that the screen put in EXTRA_OUTPUT, which is why the saved
        // photo later reports size 3000.
        try (OutputStream photo = detail.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(new byte[3000]);
        }
        // Returned so that the test can hand the result back against the same intent the screen
        // started.
        return camera;
    }

    /** Taps an item of the popup menu on screen. */
    private static void choose(String item) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                // Matches items by their visible title; performItemClick with a null view fires
                // the same item listener that a tap would.
                items.performItemClick(null, i, 0);
            }
        }
    }

    /** The picker that Attach's item starts. */
    private static Intent attach(Activity detail, String item) {
        // Opening the Attach menu shows a popup whose items choose() can then tap.
        shadowOf(detail).clickMenuItem(R.id.menu_attach);
        choose(item);
        // Choosing an item starts the matching picker, and its intent is taken off the queue here
        // so it can be inspected and answered.
        return shadowOf(detail).getNextStartedActivity();
    }

    /** A picked file of that size, as a content Uri. */
    private static Uri picked(Activity activity, String name, long size) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its exact size without writing any data, and that size is
            // what the screen's 20 MB total check sees.
            out.setLength(size);
        }
        // Served through the app's own FileProvider authority, so the screen reads the file's name
        // and size through the content resolver as it would for a real pick.
        return FileProvider.getUriForFile(activity, Util.FILE_PROVIDER_AUTHORITY, file);
    }

    /** A document picker's answer: these files picked together. */
    private static Intent documents(Activity activity, Uri... uris) {
        // Needs at least one Uri, since uris[0] starts the clip; newUri also asks the resolver for
        // that file's MIME type.
        ClipData clip = ClipData.newUri(activity.getContentResolver(), "documents", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent answer = new Intent();
        // The files travel only as clip data, with no data Uri, as a multiple-choice document pick
        // returns them.
        answer.setClipData(clip);
        return answer;
    }

    /** Types a caption on the caption screen that the detail screen starts and hands its answer back. */
    private static void caption(Activity detail, String caption) throws InterruptedException {
        // The caption screen can be started after the pick is handled in the background, so this
        // waits until a started activity is queued.
        TestSession.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ImageWithEditTextActivity captioner = Robolectric.buildActivity(ImageWithEditTextActivity.class, intent).setup().get();
        ((EditText) captioner.findViewById(R.id.caption)).setText(caption);
        captioner.findViewById(R.id.done_button).performClick();
        // Done must finish the caption screen; its result code and intent are then passed to the
        // detail screen as its own result.
        assertTrue(captioner.isFinishing());
        shadowOf(detail).receiveResult(intent, shadowOf(captioner).getResultCode(), shadowOf(captioner).getResultIntent());
    }

    /** A row of that table for VI-B on 14 Dec 2026 whose subject has no name. */
    private void addUnnamedSubject(String table) {
        JsonObject row = new JsonObject();
        // Section 24 is VI-B. The row has no subject property, and the homework test still expects
        // it to count, giving two assigned subjects together with Hindi.
        row.addProperty("section_pk", 24);
        row.addProperty("date", "2026-12-14");
        row.addProperty("text", "Sketch a leaf.");
        store.insert(table, row);
    }

    private List<JsonObject> homeworkRows() {
        // Section 25 is VIII-A, the class_pk the homework list passes to its detail screen; rows
        // without a section_pk read as 0 and are left out.
        return store.where("homework", h -> lng(h, "section_pk", 0) == 25 && "2026-12-14".equals(str(h, "date")));
    }

    @Test
    public void homeworkListShowsTheClassesOfThePickedDayAndOpensOneWithTheMenuOptions() throws Exception {
        Intent intent = TestSession.menu("Homework");
        // Checks that the dashboard's Homework item leads to the homework class list.
        assertEquals(UploadHomeworkActivity.class.getName(), intent.getComponent().getClassName());
        UploadHomeworkActivity list = Robolectric.buildActivity(UploadHomeworkActivity.class, intent).setup().get();
        RecyclerView classes = pickDate(list);
        View viiiA = row(classes, 4);
        assertEquals("VIII-A", text(viiiA, R.id.homework_class_name));
        // Row 4 is VIII-A, which has two subjects of homework with an attachment on the picked
        // day.
        assertEquals("Assigned", text(viiiA, R.id.homework_assigned));
        assertEquals("2 Subjects Assigned", text(viiiA, R.id.homework_Subjects));
        assertEquals(View.VISIBLE, viiiA.findViewById(R.id.attachment_icon).getVisibility());
        // Row 3 is VI-B, which has no homework yet; the rows inserted below change that.
        assertEquals("Not Assigned", text(row(classes, 3), R.id.homework_assigned));

        viiiA.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(UploadHomeworkDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is told the section key, not the class name, along with the date in
        // ISO form.
        assertEquals(25, detail.getIntExtra("class_pk", 0));
        assertEquals("2026-12-14", detail.getStringExtra("date"));
        assertTrue(detail.getBooleanExtra("editable", false));
        // Both sending flags are on, so saving from this screen also notifies students by text and
        // notification, as a later test counts.
        assertTrue(detail.getBooleanExtra("send_sms", false) && detail.getBooleanExtra("send_notification", false));

        JsonObject hindi = new JsonObject();
        hindi.addProperty("section_pk", 24);
        hindi.addProperty("subject", "Hindi");
        hindi.addProperty("date", "2026-12-14");
        hindi.addProperty("text", "Write a letter to a friend.");
        // Inserted straight into the store after the list has loaded, so the new counts can only
        // appear if the list reloads from the server.
        store.insert("homework", hindi);
        addUnnamedSubject("homework");
        // An OK result with no data is what makes the list fetch the day again.
        shadowOf(list).receiveResult(detail, Activity.RESULT_OK, null);
        // The current adapter is read before the reload replaces it, so the wait looks for a newer
        // adapter.
        waitForReload(classes, classes.getAdapter());
        assertEquals("Assigned", text(row(classes, 3), R.id.homework_assigned));
        // Two subjects: the Hindi row and the row without a subject both count.
        assertEquals("2 Subjects Assigned", text(row(classes, 3), R.id.homework_Subjects));
    }

    @Test
    public void classworkIsTypedPerSubjectAndSavedAndTheClassListReloads() throws Exception {
        Intent intent = TestSession.menu("Classwork");
        assertEquals(UploadClassworkActivity.class.getName(), intent.getComponent().getClassName());
        // Inserted before the list opens, so the first load already counts it for VI-B.
        addUnnamedSubject("classwork");
        UploadClassworkActivity list = Robolectric.buildActivity(UploadClassworkActivity.class, intent).setup().get();
        RecyclerView classes = pickDate(list);
        // VIII-A has one classwork subject on that day, and VI-B's only one is the row without a
        // subject.
        assertEquals("1 Subjects Assigned", text(row(classes, 4), R.id.homework_Subjects));
        assertEquals("1 Subjects Assigned", text(row(classes, 3), R.id.homework_Subjects));
        row(classes, 4).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        UploadClassworkDetailActivity detail = Robolectric.buildActivity(UploadClassworkDetailActivity.class, opened).setup().get();
        ListView subjects = detail.findViewById(R.id.homework_detail_list);
        // VIII-A has three subjects; the saved classwork text appears in the third one's field.
        TestSession.waitFor(() -> subjects.getChildCount() == 3);
        assertEquals("Read chapter 5 aloud.", field(subjects, 2).getText().toString());

        // The first field belongs to Mathematics, as the store query below confirms.
        field(subjects, 0).setText("Worksheet on linear equations.");
        detail.findViewById(R.id.ok_action).performClick();
        // The screen finishes only after the upload returns, so waiting for finishing also waits
        // for the save.
        TestSession.waitFor(detail::isFinishing);
        assertEquals("Classwork Uploaded", ShadowToast.getTextOfLatestToast());
        // The saved row is found by section and subject, and it also holds the date the detail
        // screen was opened with.
        JsonObject maths = store.where("classwork", c -> lng(c, "section_pk", 0) == 25 && "Mathematics".equals(str(c, "subject"))).get(0);
        assertEquals("2026-12-14", str(maths, "date"));
        assertEquals("Worksheet on linear equations.", str(maths, "text"));

        // Passes on whatever result code the detail screen set when it finished, so the list
        // reloads only as the screen asked.
        shadowOf(list).receiveResult(opened, shadowOf(detail).getResultCode(), null);
        waitForReload(classes, classes.getAdapter());
        // Mathematics joins the one subject that was already there, giving two.
        assertEquals("2 Subjects Assigned", text(row(classes, 4), R.id.homework_Subjects));
    }

    @Test
    public void aClassWithoutSubjectsOffersNothingToSave() throws Exception {
        // Opened directly with an intent, skipping the list; section 21 has no subjects on that
        // day.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadClassworkDetailActivity.class)
                .putExtra("class_pk", 21).putExtra("date", "2026-12-14").putExtra("editable", true);
        UploadClassworkDetailActivity detail = Robolectric.buildActivity(UploadClassworkDetailActivity.class, intent).setup().get();
        // The toast comes after the subjects load in the background, so the test waits for it.
        TestSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Subjects Available For This Class", ShadowToast.getTextOfLatestToast());
        // With no subjects, the save action is hidden rather than left to send an empty save.
        assertEquals(View.GONE, detail.findViewById(R.id.ok_action).getVisibility());
    }

    @Test
    public void homeworkIsTypedWithCaptionedPicturesAndSavedInOneCallThatTellsTheStudents() throws Exception {
        UploadHomeworkDetailActivity detail = homeworkOfVIIIA();
        ListView subjects = detail.findViewById(R.id.homework_detail_list);
        ListView attachments = detail.findViewById(R.id.homework_attachment_list);
        // The first field holds VIII-A's saved Mathematics homework.
        assertEquals("Exercise 4.2, questions 1 to 10.", field(subjects, 0).getText().toString());
        // The third field belongs to English, the subject checked in the store after saving.
        field(subjects, 2).setText("Learn the new words of chapter 5.");

        Intent gallery = attach(detail, "Gallery");
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A gallery pick returns a single Uri as the result's data, here a 2000-byte file.
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked(detail, "leaf.png", 2000)));
        caption(detail, "Leaf sketch");
        // Counts adapter items rather than laid-out rows, because the new row may not be drawn
        // yet.
        TestSession.waitFor(() -> attachments.getAdapter().getCount() == 2);

        Intent camera = takePhoto(detail);
        // The camera result carries no data, so the screen must find the photo through the output
        // Uri it set before starting the camera.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        caption(detail, "Board work");
        TestSession.waitFor(() -> attachments.getChildCount() == 3);
        // Position 1 is the first new attachment, after the saved one at position 0.
        assertEquals("Leaf sketch", text(attachments.getChildAt(1), R.id.title));

        shadowOf(detail).clickMenuItem(R.id.menu_save);
        // Saving finishes the screen with RESULT_OK and a toast, which is the signal the homework
        // list reloads on.
        TestSession.waitFor(detail::isFinishing);
        assertEquals("Homework Uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        JsonObject english = store.where("homework", h -> h.get("subject").getAsString().equals("English")).get(0);
        assertEquals("Learn the new words of chapter 5.", str(english, "text"));
        // Every VIII-A row for the day carries the same three attachments in the order they were
        // added: the saved one, the leaf picture, then the photo.
        for (JsonObject row : homeworkRows()) {
            JsonArray files = row.getAsJsonArray("attachments");
            assertEquals(3, files.size());
            assertEquals("Leaf sketch", str(files.get(1).getAsJsonObject(), "title"));
            assertEquals("leaf.png", str(files.get(1).getAsJsonObject(), "original_file_name"));
            assertEquals("Board work", str(files.get(2).getAsJsonObject(), "title"));
            // The camera photo is stored as JPEG with the 3000 bytes that takePhoto wrote.
            assertEquals("image/jpeg", str(files.get(2).getAsJsonObject(), "ctype"));
            assertEquals(3000, lng(files.get(2).getAsJsonObject(), "size", 0));
        }
        // One notification that mentions the date for user_pk 101, and three queued text messages,
        // because both send flags were on.
        assertEquals(1, store.where("notifications", n -> lng(n, "user_pk", 0) == 101 && str(n, "body").contains("2026-12-14")).size());
        assertEquals(3, store.array("sms_outbox").size());
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsAttached() throws Exception {
        ActivityController<UploadHomeworkDetailActivity> detail = homeworkScreenOfVIIIA();
        Intent camera = takePhoto(detail.get());
        // Recreation replaces the activity that started the camera; the photo's output Uri has to
        // survive it for the result below to attach.
        detail.recreate();
        // Looked up again because recreation builds a new activity with new views.
        ListView attachments = detail.get().findViewById(R.id.homework_attachment_list);
        TestSession.waitFor(() -> attachments.getChildCount() == 1);
        // The result goes to the new instance, using the intent that the old instance started.
        shadowOf(detail.get()).receiveResult(camera, Activity.RESULT_OK, null);
        caption(detail.get(), "Board work");
        TestSession.waitFor(() -> attachments.getChildCount() == 2);
        assertEquals("Board work", text(attachments.getChildAt(1), R.id.title));
    }

    @Test
    public void documentsAreAddedTogetherAndADeletedAttachmentLeavesTheClass() throws Exception {
        UploadHomeworkDetailActivity detail = homeworkOfVIIIA();
        ListView attachments = detail.findViewById(R.id.homework_attachment_list);
        attachments.getChildAt(0).findViewById(R.id.more_button).performClick();
        // Deletes the saved attachment, so only new picks remain when the screen saves.
        choose("Delete");
        TestSession.waitFor(() -> attachments.getAdapter().getCount() == 0);

        Intent picker = attach(detail, "Document");
        // Documents are picked with GET_CONTENT, unlike the gallery's PICK.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                documents(detail, picked(detail, "worksheet.pdf", 500), picked(detail, "answers.pdf", 700)));
        // Both files from one answer are added at once, with no caption screen between them, in
        // the order they were picked.
        TestSession.waitFor(() -> attachments.getChildCount() == 2);
        assertEquals("answers.pdf", text(attachments.getChildAt(1), R.id.title));

        shadowOf(detail).clickMenuItem(R.id.menu_save);
        TestSession.waitFor(detail::isFinishing);
        JsonArray files = homeworkRows().get(0).getAsJsonArray("attachments");
        assertEquals(2, files.size());
        // With no caption given, each attachment's title falls back to its file name.
        assertEquals("worksheet.pdf", str(files.get(0).getAsJsonObject(), "title"));
        // The type comes from the file's extension through the content resolver, so a .pdf is
        // stored as application/pdf.
        assertEquals("application/pdf", str(files.get(1).getAsJsonObject(), "ctype"));
    }

    @Test
    public void newAttachmentsAreCappedAtTwentyMegabytesInAllAndADeletedOneGivesItsSizeBack() throws Exception {
        UploadHomeworkDetailActivity detail = homeworkOfVIIIA();
        ListView attachments = detail.findViewById(R.id.homework_attachment_list);
        shadowOf(detail).receiveResult(attach(detail, "Document"), Activity.RESULT_OK,
                documents(detail, picked(detail, "video.mp4", 12_000_000), picked(detail, "slides.pdf", 9_000_000)));
        TestSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The files you are trying to send exceed the 20 MB total attachment limit", ShadowToast.getTextOfLatestToast());
        TestSession.waitFor(() -> attachments.getChildCount() == 2);
        // Two rows remain: the saved attachment and the one new file that fit.
        assertEquals(2, attachments.getAdapter().getCount());

        // Deleting the new file gives its bytes back to the allowance, so a 9,000,000-byte file
        // now fits on its own.
        attachments.getChildAt(1).findViewById(R.id.more_button).performClick();
        choose("Delete");
        TestSession.waitFor(() -> attachments.getAdapter().getCount() == 1);
        shadowOf(detail).receiveResult(attach(detail, "Document"), Activity.RESULT_OK,
                documents(detail, picked(detail, "slides.pdf", 9_000_000)));
        // A single picked file goes through the caption screen, while the two-file picks above did
        // not; an empty caption keeps the file name as the title.
        caption(detail, "");
        TestSession.waitFor(() -> attachments.getAdapter().getCount() == 2);
        assertEquals("slides.pdf", text(attachments.getChildAt(1), R.id.title));
    }

    @Test
    public void aSavedPictureOpensFullScreenAndDownloads() throws Exception {
        // Registers MediaStoreStandIn under the MediaStore authority, so a download writes rows
        // and files that the test can read back.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        UploadHomeworkDetailActivity detail = homeworkOfVIIIA();
        View picture = ((ListView) detail.findViewById(R.id.homework_attachment_list)).getChildAt(0);
        assertEquals("Number line", text(picture, R.id.title));
        picture.findViewById(R.id.image_thumb).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProfilePictureActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen screen gets the absolute URL, made from the base URL and the file's
        // server path, with the caption passed separately.
        assertEquals(Util.getBaseUrl() + "files/seed/number_line.png", full.getStringExtra("image"));
        assertEquals("Number line", full.getStringExtra("imageInfo"));

        picture.findViewById(R.id.more_button).performClick();
        choose("Download");
        TestSession.waitFor(() -> "File Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // The saved name gains a _1 suffix compared with the server's file name; the bytes below
        // must still match the server's copy exactly.
        assertEquals("number_line_1.png", media.rows.get(0).getAsString(MediaStore.Downloads.DISPLAY_NAME));
        // The first row the provider stores gets id 1, so its file sits at Downloads content Uri
        // 1.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/number_line.png").toPath()),
                Files.readAllBytes(media.file(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1")).toPath()));
    }

    @Test
    public void examMarksAreCheckedAgainstTheMaximumAndUploadedFromTheExamList() throws Exception {
        Intent intent = TestSession.menu("Exam Result");
        assertEquals(ExamListActivity.class.getName(), intent.getComponent().getClassName());
        ExamListActivity exams = Robolectric.buildActivity(ExamListActivity.class, intent).setup().get();
        ListView list = exams.findViewById(R.id.test_list);
        TestSession.waitFor(() -> list.getAdapter() != null);
        // Each exam list item is a Map whose title and detail strings fill the two lines of the
        // row.
        assertEquals("VIII-A: Half Yearly", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        assertEquals("Max marks 100 · 1 of 3 marked", ((Map<?, ?>) list.getAdapter().getItem(0)).get("detail"));

        list.performItemClick(null, 0, 0);
        TestSession.waitFor(() -> shadowOf(exams).peekNextStartedActivity() != null);
        // Started for a result with the exam request code, so the list can tell this answer apart
        // when it returns.
        ShadowActivity.IntentForResult started = shadowOf(exams).getNextStartedActivityForResult();
        assertEquals(UploadExamResultMarksActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Constants.EXAM_RESULT_REQUEST_CODE, started.requestCode);
        UploadExamResultMarksActivity marks = Robolectric.buildActivity(UploadExamResultMarksActivity.class, started.intent).setup().get();
        assertEquals("VIII-A (Half Yearly)", text(marks, R.id.test_name));
        RecyclerView students = marks.findViewById(R.id.test_marks_list_view);
        TestSession.waitFor(() -> students.getChildCount() == 3);
        // Saved marks are shown without decimals, so 78 appears as 78.
        assertEquals("78", marks(students, 0).getText().toString());

        // 120 is above the maximum of 100, and marking the third student absent leaves that
        // student's marks field out of the check.
        marks(students, 1).setText("120");
        ((CheckBox) row(students, 2).findViewById(R.id.absent)).setChecked(true);
        marks.findViewById(R.id.ok_action).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // An invalid field stops the save with a dialog instead of uploading the other rows.
        assertEquals("Some marks fields are invalid", message.getText().toString());
        // Lets the pending UI work run so the error set on the field is visible to the check
        // below.
        TestSession.settle();
        assertNotNull(marks(students, 1).getError());
        assertFalse(marks.isFinishing());

        ShadowDialog.getLatestDialog().dismiss();
        marks(students, 1).setText("64");
        marks.findViewById(R.id.ok_action).performClick();
        TestSession.waitFor(marks::isFinishing);
        assertEquals("Result Uploaded Successfully", ShadowToast.getTextOfLatestToast());
        List<JsonObject> stored = store.where("exam_marks", m -> lng(m, "exam_pk", 0) == 1);
        assertEquals(3, stored.size());
        // Marks are stored as the text of a decimal number, so 64 typed becomes 64.0; the rows
        // follow the order of the students on screen.
        assertEquals("64.0", str(stored.get(1), "marks"));
        // An absent student is saved with a status instead of marks.
        assertEquals("Absent", str(stored.get(2), "status"));

        shadowOf(exams).receiveResult(started.intent, shadowOf(marks).getResultCode(), null);
        // All three students now have marks or a status, so the list's count rises from 1 of 3 to
        // 3 of 3.
        TestSession.waitFor(() -> "Max marks 100 · 3 of 3 marked".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("detail")));
        assertEquals("Max marks 100 · 3 of 3 marked", ((Map<?, ?>) list.getAdapter().getItem(0)).get("detail"));
    }

    @Test
    public void aLockedExamShowsItsMarksWithoutUpload() throws Exception {
        ExamListActivity exams = Robolectric.buildActivity(ExamListActivity.class, TestSession.menu("Exam Result")).setup().get();
        ListView list = exams.findViewById(R.id.test_list);
        TestSession.waitFor(() -> list.getAdapter() != null);
        // The second exam in the list is locked.
        list.performItemClick(null, 1, 0);
        TestSession.waitFor(() -> shadowOf(exams).peekNextStartedActivity() != null);
        UploadExamResultMarksActivity marks = Robolectric.buildActivity(UploadExamResultMarksActivity.class,
                shadowOf(exams).getNextStartedActivity()).setup().get();
        RecyclerView students = marks.findViewById(R.id.test_marks_list_view);
        TestSession.waitFor(() -> students.getChildCount() == 3);
        // A locked exam has its save action hidden and its marks fields disabled, but it still
        // shows saved data such as an absent student.
        assertEquals(View.GONE, marks.findViewById(R.id.ok_action).getVisibility());
        assertFalse(marks(students, 0).isEnabled());
        assertTrue(((CheckBox) row(students, 1).findViewById(R.id.absent)).isChecked());
    }

    @Test
    public void classTestMarksAreLoadedCheckedAndUploaded() throws Exception {
        Intent intent = TestSession.menu("Class Tests");
        assertEquals(ClassTestsActivity.class.getName(), intent.getComponent().getClassName());
        ClassTestsActivity tests = Robolectric.buildActivity(ClassTestsActivity.class, intent).setup().get();
        ListView list = tests.findViewById(R.id.test_list);
        TestSession.waitFor(() -> list.getAdapter() != null);
        // Before editing, two of the three students are marked: the first with 17 and the third as
        // absent.
        assertEquals("Max marks 20 · 2 of 3 marked", ((Map<?, ?>) list.getAdapter().getItem(0)).get("detail"));
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(tests).getNextStartedActivity();
        UploadMarksActivity marks = Robolectric.buildActivity(UploadMarksActivity.class, opened).setup().get();
        assertEquals("VIII-A (Fractions quiz)", text(marks, R.id.test_name));
        // The heading shows the maximum as a decimal number, 20.0.
        assertEquals("Marks (20.0)", text(marks, R.id.marks_from));
        RecyclerView students = marks.findViewById(R.id.test_marks_list_view);
        TestSession.waitFor(() -> students.getChildCount() == 3);
        assertEquals("17", marks(students, 0).getText().toString());
        assertTrue(((CheckBox) row(students, 2).findViewById(R.id.absent)).isChecked());

        // Saving right away fails because the second student has neither marks nor an absent tick.
        marks.findViewById(R.id.ok_action).performClick();
        assertEquals("Some marks fields are invalid",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Fractional marks are accepted as long as they are within the maximum of 20.
        marks(students, 1).setText("12.5");
        marks.findViewById(R.id.ok_action).performClick();
        TestSession.waitFor(marks::isFinishing);
        assertEquals("Result Uploaded Successfully", ShadowToast.getTextOfLatestToast());
        // student_pk 4 is the second row's student, and the test's key is 1, matching the first
        // item in the list.
        JsonObject ishaan = store.where("class_test_marks", m -> lng(m, "test_pk", 0) == 1 && lng(m, "student_pk", 0) == 4).get(0);
        // Stored exactly as typed, 12.5, with no rounding.
        assertEquals("12.5", str(ishaan, "marks"));

        shadowOf(tests).receiveResult(opened, shadowOf(marks).getResultCode(), null);
        TestSession.waitFor(() -> "Max marks 20 · 3 of 3 marked".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("detail")));
        assertEquals("Max marks 20 · 3 of 3 marked", ((Map<?, ?>) list.getAdapter().getItem(0)).get("detail"));
    }

    @Test
    public void syllabiLoadPageByPageUnderClassHeadersAndOpenWithTheirAttachment() throws Exception {
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Intent intent = TestSession.menu("Syllabus");
        StudentsSyllabusActivity screen = Robolectric.buildActivity(StudentsSyllabusActivity.class, intent).setup().get();
        StickyListHeadersListView list = screen.findViewById(R.id.leave_sticky_list);
        // The first page of syllabi holds 20 items.
        TestSession.waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals(20, list.getAdapter().getCount());
        // Selecting the last item loads the next page, which adds two more items for 22 in all.
        list.setSelection(19);
        TestSession.waitFor(() -> list.getAdapter().getCount() == 22);
        assertEquals(22, list.getAdapter().getCount());
        // The header above position 8 names the class that the item belongs to.
        TextView header = (TextView) list.getAdapter().getHeaderView(8, null, list);
        assertEquals("VIII-A", header.getText().toString());

        // The click goes to the wrapped list, whose item positions are the same as the adapter's
        // here.
        list.getWrappedList().performItemClick(null, 8, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The syllabus is passed to the detail screen as a Serializable extra rather than looked
        // up again by key.
        assertEquals("Unit 1: Rational numbers", ((Syllabus) opened.getSerializableExtra("syllabus")).getTitle());
        SyllabusDetailActivity detail = Robolectric.buildActivity(SyllabusDetailActivity.class, opened).setup().get();
        assertEquals("VIII-A · Mathematics", text(detail, R.id.syllabus_subject));
        assertEquals("Properties, number line and operations.", text(detail, R.id.syllabus_description));
        assertEquals("syllabus_maths_viii.pdf", text(detail, R.id.file_name));
        detail.findViewById(R.id.download_button).performClick();
        TestSession.waitFor(() -> "File Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // Downloaded syllabi go into a Syllabus folder under the app's Download path, through
        // MediaStore rather than direct file access.
        assertEquals("Download/ssms_1/Syllabus", media.rows.get(0).getAsString(MediaStore.Downloads.RELATIVE_PATH));
        // The downloaded bytes must match the server's copy of the file exactly.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/syllabus_maths_viii.pdf").toPath()),
                Files.readAllBytes(media.file(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1")).toPath()));
    }
}
