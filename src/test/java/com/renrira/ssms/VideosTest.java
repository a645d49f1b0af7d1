/*
 * Signs in as a student against the stub server and walks the videos flow: the gallery screen that
 * the "Videos" menu entry starts, its first gallery row, the list of videos that a tap on that row
 * opens, and the view intent that a tap on a video fires. The gallery rows come from the server,
 * so the test waits on the main looper until they arrive. The video list is read as soon as setup
 * returns, so its entries must already be there by then.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    /**
     * A new stub server for every test, so changes one test makes to the store do not reach
     * another.
     */
    private TestSession session;

    @Before
    public void setUp() throws Exception {
        // Starts the server on a free port and points the app's base URL and services at it; this
        // has to happen before any activity is built.
        session = new TestSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void aStudentOpensAVideoGalleryAndPlaysAVideo() throws Exception {
        TestSession.signIn("student", "student123");
        // menu("Videos") returns the intent the home screen would start for that entry, so the
        // gallery gets the same extras the app passes.
        VideoGalleryActivity galleries = Robolectric.buildActivity(VideoGalleryActivity.class, TestSession.menu("Videos")).setup().get();
        RecyclerView list = galleries.findViewById(R.id.video_gallery_list);
        // Waits until the adapter holds both galleries from the server, up to about 10 s.
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates no child rows until it is measured and laid out; without these
        // two calls getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Annual Day Highlights", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("2 videos", ((TextView) row.findViewById(R.id.video_count)).getText().toString());
        assertEquals("21 Dec 2025", ((TextView) row.findViewById(R.id.date)).getText().toString());

        row.performClick();
        // Waits instead of reading at once, so the test still passes if any asynchronous step runs
        // between the click and the start of the next screen.
        TestSession.waitFor(() -> shadowOf(galleries).peekNextStartedActivity() != null);
        Intent videos = shadowOf(galleries).getNextStartedActivity();
        VideoListActivity videoList = Robolectric.buildActivity(VideoListActivity.class, videos).setup().get();
        ListView titles = videoList.findViewById(R.id.video_list);
        assertEquals(2, titles.getAdapter().getCount());
        assertEquals("Prize giving", titles.getAdapter().getItem(1));
        // A null view is enough here; position 1 is the second entry, "Prize giving".
        titles.performItemClick(null, 1, 0);
        Intent play = shadowOf(videoList).getNextStartedActivity();
        // The video is handed to whatever handles ACTION_VIEW for its URL; it is not played inside
        // the app.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/watch?v=ScMzIvxBSi4", play.getDataString());
    }
}
