/*
 * Robolectric tests of the album list and ScrollableGalleryViewActivity. They cover the editing
 * controls shown for each role, thumbnail navigation, loading from the cache once the server is
 * stopped, adding picked images with recompression of a large one, and deleting an image.
 * openAlbum opens the album list and returns the intent it starts; each test builds the gallery
 * from that intent and sometimes reuses it to rebuild the screen. Uploaded files are read back
 * over HTTP from Util.getBaseUrl so their bytes can be compared with the picked files.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;
import com.renrira.ssms.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import schoolserver.Store;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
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
     * Waits for both albums to load, clicks the one at position, and returns the started intent,
     * which carries the "editable" flag.
     */
    private static Intent openAlbum(int position) throws InterruptedException {
        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, TestSession.menu("Gallery")).setup().get();
        ListView list = albums.findViewById(R.id.album_list);
        TestSession.waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, position, 0);
        return shadowOf(albums).getNextStartedActivity();
    }

    @Test
    public void teacherOpensAnAlbumAndBrowsesItsImages() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        Intent intent = openAlbum(0);
        assertTrue(intent.getBooleanExtra("editable", false));
        ScrollableGalleryViewActivity gallery = Robolectric.buildActivity(ScrollableGalleryViewActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.gallery_pager);
        TestSession.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        LinearLayout thumbnails = gallery.findViewById(R.id.thumbnails_container);
        assertEquals(2, thumbnails.getChildCount());
        // Clicking the second thumbnail moves the pager to page 1.
        thumbnails.getChildAt(1).performClick();
        TestSession.settle();
        assertEquals(1, pager.getCurrentItem());
        // the served sample image is 64 px wide, the placeholders 48
        ImageView shown = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
        // Polls until the loaded bitmap replaces the placeholder.
        TestSession.waitFor(() -> width(shown) == 64);
        assertEquals(64, width(shown));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_add).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_delete).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_save).getVisibility());
    }

    /**
     * Gives 0 for a missing or non-bitmap drawable, so the wait above keeps polling until a real
     * bitmap is shown.
     */
    private static int width(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    @Test
    public void aStudentSeesTheAlbumReadOnlyAndOfflineFromTheCache() throws Exception {
        TestSession.signIn("student", "student123");
        Intent intent = openAlbum(0);
        assertFalse(intent.getBooleanExtra("editable", true));
        ScrollableGalleryViewActivity gallery = Robolectric.buildActivity(ScrollableGalleryViewActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.gallery_pager);
        TestSession.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        for (int id : new int[]{R.id.gallery_add, R.id.gallery_delete, R.id.gallery_save}) {
            assertEquals(View.GONE, gallery.findViewById(id).getVisibility());
        }

        // Stopping the session first means the second gallery can fill only from what the first
        // load stored. The intent is reused with "index" 1 so the gallery opens on the second
        // image.
        session.stop();
        ScrollableGalleryViewActivity offline = Robolectric.buildActivity(ScrollableGalleryViewActivity.class,
                intent.putExtra("index", 1)).setup().get();
        TestSession.waitFor(() -> "No Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        ViewPager cached = offline.findViewById(R.id.gallery_pager);
        assertEquals(2, cached.getAdapter().getCount());
        assertEquals(1, cached.getCurrentItem());
    }

    /**
     * Native graphics are needed so setPixel and compress produce real PNG bytes with realistic
     * sizes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherAddsImagesAndSavesThemCompressingTheLargeOne() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        // Album position 1 starts with one image, which is stored under album_pk 2.
        Intent intent = openAlbum(1);
        ScrollableGalleryViewActivity gallery = Robolectric.buildActivity(ScrollableGalleryViewActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.gallery_pager);
        TestSession.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);

        gallery.findViewById(R.id.gallery_add).performClick();
        // The add button starts the image picker for a result; the captured intent is used to send
        // a result back.
        Intent picker = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        File large = image(400, 1);  // noise: a PNG over 200 KB
        File small = image(20, 2);
        assertTrue(large.length() > 200 * 1024);
        ArrayList<Image> picked = new ArrayList<>(Arrays.asList(new Image(1, "large.png", large.getPath()),
                new Image(2, "small.png", small.getPath())));
        // Hands the two picked files back under the "ImagePickerImages" extra, as the picker would
        // return them.
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerImages", picked));
        TestSession.settle();
        // One saved image plus two picked gives 3 pages.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // On the last picked page the save button is shown; it is hidden on the student's album.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gallery_save).getVisibility());

        gallery.findViewById(R.id.gallery_save).performClick();
        // Saving uploads the images and then finishes the screen with RESULT_OK.
        TestSession.waitFor(gallery::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        List<JsonObject> rows = session.server.store().where("album_images", r -> Store.lng(r, "album_pk", 0) == 2);
        assertEquals(3, rows.size());
        // Rows come back in insertion order: the existing image, then the large one, then the
        // small one.
        byte[] sentLarge = download(Store.str(rows.get(1), "image"));
        assertTrue(sentLarge.length < large.length());
        // The first byte 0xFF begins a JPEG, so the large PNG was re-encoded smaller, while the
        // small file is sent byte for byte.
        assertEquals((byte) 0xFF, sentLarge[0]);  // JPEG
        assertArrayEquals(Files.readAllBytes(small.toPath()), download(Store.str(rows.get(2), "image")));

        // Rebuilding from the same intent reloads the album from the server, so the 3 saved images
        // must appear.
        ScrollableGalleryViewActivity again = Robolectric.buildActivity(ScrollableGalleryViewActivity.class, intent).setup().get();
        ViewPager saved = again.findViewById(R.id.gallery_pager);
        TestSession.waitFor(() -> saved.getAdapter().getCount() == 3);
        assertEquals(3, saved.getAdapter().getCount());
    }

    /**
     * A fixed seed makes the noise repeatable, and OR-ing 0xFF000000 makes every pixel opaque.
     * Noise barely compresses, so a 400×400 image (160,000 pixels) comes out well over 200 KB as a
     * PNG.
     */
    private static File image(int size, long seed) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Random random = new Random(seed);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                bitmap.setPixel(x, y, random.nextInt() | 0xFF000000);
            }
        }
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * path is relative to the server's files/ route.
     */
    private static byte[] download(String path) throws Exception {
        try (InputStream in = new URL(Util.getBaseUrl() + "files/" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void teacherDeletesAnImageAndTheGalleryCloses() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        ScrollableGalleryViewActivity gallery = Robolectric.buildActivity(ScrollableGalleryViewActivity.class, openAlbum(0)).setup().get();
        ViewPager pager = gallery.findViewById(R.id.gallery_pager);
        TestSession.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // The count and the finish are checked right after the click with no wait, so deleting
        // drops the page and closes the screen at once.
        gallery.findViewById(R.id.gallery_delete).performClick();
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }
}
