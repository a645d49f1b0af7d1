package com.renrira.ssms.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.renrira.ssms.TestSession;
import com.renrira.ssms.adapters.DownloadResult;
import com.renrira.ssms.adapters.DownloadUpdateListener;
import com.renrira.ssms.extended.DownloadClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileAsyncTest {
    /** Stand-in for the device's MediaStore (Robolectric has none): Downloads rows in a list, their files in a temp folder. */
    public static class MediaStoreStandIn extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();
        final File dir = new File(System.getProperty("java.io.tmpdir"), "media-" + System.nanoTime());

        @Override public boolean onCreate() { return dir.mkdirs(); }

        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Downloads._ID});
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getAsString(MediaStore.Downloads.DISPLAY_NAME).equals(args[0])) cursor.addRow(new Object[]{i + 1});
            }
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }

        File file(Uri uri) { return new File(dir, uri.getLastPathSegment()); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    private TestSession session;
    private MediaStoreStandIn media;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        session = new TestSession();
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        TestSession.signIn("student", "student123");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void aClickStoresTheFileInTheSchoolFolderAndASecondOpensThatCopy() throws Exception {
        View button = new View(activity);
        button.setOnClickListener(new DownloadClickListener(activity, "notice.pdf", "application/pdf", 7, "Circular",
                Util.getBaseUrl() + "files/seed/notice.pdf"));
        button.performClick();
        TestSession.waitFor(() -> "File Downloaded".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, media.rows.size());
        assertEquals("notice_7.pdf", media.rows.get(0).getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("Download/ssms_1/Circular", media.rows.get(0).getAsString(MediaStore.Downloads.RELATIVE_PATH));
        Uri stored = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/notice.pdf").toPath()), Files.readAllBytes(media.file(stored).toPath()));
        assertEquals(stored, shadowOf(activity).getNextStartedActivity().getData());

        button.performClick();
        TestSession.settle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(stored, viewer.getData());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(1, media.rows.size());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aSilentDownloadReportsStartProgressAndTheStoredCopy() throws Exception {
        List<Object> events = new ArrayList<>();
        DownloadFileAsync task = new DownloadFileAsync(activity, "notice.pdf", "application/pdf", 8, "Audio");
        task.setDownloadUpdateListener(new DownloadUpdateListener() {
            @Override public void OnDownloadStart() { events.add("start"); }
            @Override public void OnDownloadProgressUpdate(int progress) { events.add(progress); }
            @Override public void OnDownloadFinish(DownloadResult downloadResult) { events.add(downloadResult.fileUri); }
        });
        task.execute(Util.getBaseUrl() + "files/seed/notice.pdf");
        TestSession.waitFor(() -> events.contains(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1)));

        assertEquals("start", events.get(0));
        assertEquals(100, events.get(events.size() - 2));
        assertEquals(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), events.get(events.size() - 1));
        assertTrue(FileFinder.findFile(activity, "notice.pdf", "application/pdf", 8, "Audio"));
        assertNotNull(FileFinder.getFileDescriptor(activity, "notice.pdf", "application/pdf", 8, "Audio"));
    }
}
