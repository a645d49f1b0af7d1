/*
 * Covers the homework screen. Online, it checks the newest of two days and its subjects, and that
 * opening the screen marks the notification read on the server. It then checks that the image
 * attachment opens a gallery without the add button, and that downloading the PDF writes a
 * MediaStore row under the expected relative path. Offline, after one online visit, it checks that
 * only the last-seen day is shown from the cache, with a cached-data toast. open() builds the
 * screen visible and waits for the newest page to exist.
 */
package com.renrira.ssms.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renrira.ssms.MediaStoreStandIn;
import com.renrira.ssms.R;
import com.renrira.ssms.ScrollableGalleryViewActivity;
import com.renrira.ssms.TestSession;
import com.renrira.ssms.model.Album;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import schoolserver.Store;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
    /**
     * Date shown on the newest homework page; page() finds pages by this exact text.
     */
    private static final String NEWEST = "Tue, 15 Dec 2026";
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
     * Returns the controller still open; the caller must close it, directly or with
     * try-with-resources.
     */
    private static ActivityController<HomeworkActivity> open(Intent intent) throws Exception {
        ActivityController<HomeworkActivity> c = Robolectric.buildActivity(HomeworkActivity.class, intent).setup().visible();
        ViewPager pager = c.get().findViewById(R.id.view_pager);
        TestSession.waitFor(() -> ClassWorkTest.page(pager, NEWEST) != null);
        return c;
    }

    @Test
    public void homeworkShowsTheNewestDayWithItsImagesAndFiles() throws Exception {
        // Registers MediaStoreStandIn as the provider for the MediaStore authority, so the rows
        // the download inserts can be read back from media.rows.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        try (ActivityController<HomeworkActivity> c = open(TestSession.menu("Homework"))) {
            HomeworkActivity activity = c.get();
            ViewPager pager = activity.findViewById(R.id.view_pager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
            View newest = ClassWorkTest.page(pager, NEWEST);
            ListView subjects = newest.findViewById(R.id.homework_list);
            assertEquals("Science", ((TextView) subjects.getAdapter().getView(1, null, subjects).findViewById(R.id.homework_subject)).getText().toString());
            // Store.bool reads the "read" field of notification 1 on the server; opening the
            // homework must have set it.
            assertTrue(Store.bool(session.server.store().find("notifications", 1), "read"));

            ViewGroup attachments = newest.findViewById(R.id.attachments_layout);
            // Two attachments: the image at index 0 and the PDF at index 1.
            assertEquals(2, attachments.getChildCount());
            View image = attachments.getChildAt(0);
            assertEquals("Cell diagram", ((TextView) image.findViewById(R.id.file_name)).getText().toString());
            image.findViewById(R.id.image).performClick();
            Intent gallery = shadowOf(activity).getNextStartedActivity();
            // The album carries only the one image that was tapped.
            assertEquals(1, ((Album) gallery.getParcelableExtra("album")).getImages().size());
            try (ActivityController<ScrollableGalleryViewActivity> g = Robolectric.buildActivity(ScrollableGalleryViewActivity.class, gallery).setup()) {
                // A gallery opened from homework is view-only, so its add button is hidden.
                assertEquals(View.GONE, g.get().findViewById(R.id.gallery_add).getVisibility());
            }

            View pdf = attachments.getChildAt(1);
            assertEquals("worksheet.pdf", ((TextView) pdf.findViewById(R.id.file_name)).getText().toString());
            pdf.findViewById(R.id.download_button).performClick();
            // The "File Downloaded" toast is the signal that the download has finished and the
            // provider row exists.
            TestSession.waitFor(() -> "File Downloaded".equals(ShadowToast.getTextOfLatestToast()));
            // The file is saved under the Download folder, in an app subfolder and then a homework
            // subfolder.
            assertEquals("Download/ssms_1/Homework_files", media.rows.get(0).getAsString(MediaStore.Downloads.RELATIVE_PATH));
        }
    }

    @Test
    public void offlineTheLastSeenDayIsShownFromTheCache() throws Exception {
        // The same intent is used for both opens, so the offline run gets the same extras as the
        // online one.
        Intent intent = TestSession.menu("Homework");
        // The first open, while online, loads and stores the newest day; close() then destroys the
        // activity.
        open(intent).close();
        session.stop();
        // open() waits for the newest page, so this passes only if the cached day is actually
        // shown.
        try (ActivityController<HomeworkActivity> c = open(intent)) {
            ViewPager pager = c.get().findViewById(R.id.view_pager);
            // Only one page offline: just the last-seen day was cached, not both days.
            assertEquals(1, pager.getAdapter().getCount());
            assertTrue(ShadowToast.showedToast(c.get().getString(R.string.view_cached_data)));
            assertTrue(ClassWorkTest.page(pager, NEWEST) != null);
        }
    }
}
