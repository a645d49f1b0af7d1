package com.renrira.ssms.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.renrira.ssms.MediaStoreStandIn;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileAsyncTest {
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
