/*
 * Tests the downloads screens against a fresh TestSession, with the student signed in during
 * setUp. One test walks the category tree of AllDownloadsActivity level by level and back up. The
 * others start ShowDownloadsActivity for category pk 3, page its file list and download a file
 * into the MediaStore provider. One of those downloads goes through fileServer, a local socket
 * server that can cut a transfer short. row forces a layout so view holders can be read, and text
 * reads a TextView's string.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.adapters.DownloadAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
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

    /** The row at position, the list laid out 300 px high. */
    private static View row(RecyclerView list, int position) {
        // A fixed 480 by 300 layout makes the list bind holders for the rows that fit; a position
        // outside them has no holder, and reading its itemView throws.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCategoryTreeOpensLevelByLevelAndALeafShowsItsFiles() throws Exception {
        AllDownloadsActivity downloads = Robolectric.buildActivity(AllDownloadsActivity.class, TestSession.menu("Downloads")).setup().get();
        RecyclerView list = downloads.findViewById(R.id.recycle_view_list);
        Toolbar toolbar = downloads.findViewById(R.id.toolbar);
        // The top level has 2 categories; tapping row 1 replaces the list with its 1 child and
        // sets the toolbar title to that category.
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Downloads", toolbar.getTitle().toString());
        assertEquals("Syllabus", text(row(list, 1), R.id.category_name));

        row(list, 1).performClick();
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Syllabus", toolbar.getTitle().toString());
        assertEquals("Class VIII", text(row(list, 0), R.id.category_name));

        // Back steps up one level, restoring the 2 rows and the Downloads title.
        downloads.onBackPressed();
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Downloads", toolbar.getTitle().toString());

        row(list, 1).performClick();
        TestSession.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Tapping Class VIII starts ShowDownloadsActivity with pk 3 and the category's name.
        row(list, 0).performClick();
        Intent files = shadowOf(downloads).getNextStartedActivity();
        assertEquals(ShowDownloadsActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(3, files.getLongExtra("pk", 0));
        assertEquals("Class VIII", files.getStringExtra("category_name"));
    }

    /** A server of one 4 KB file that resets the connection after 2 KB while cutOff holds. */
    private static ServerSocket fileServer(AtomicBoolean cutOff) throws IOException {
        // Port 0 lets the system choose a free port, which callers read back through getLocalPort.
        ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            // The loop runs until the socket is closed; accept then throws, the catch swallows the
            // exception and the loop check ends the thread.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads header lines up to the blank line that ends the request; a connection
                    // closed first makes readLine return null, and the resulting exception lands
                    // in the catch.
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\nConnection: close\r\n\r\n".getBytes());
                    // Content-Length always says 4096, but while cutOff holds only 2048 zero bytes
                    // follow, so the body arrives short.
                    out.write(new byte[cutOff.get() ? 2048 : 4096]);
                    out.flush();
                    if (cutOff.get()) {
                        // After a pause, SO_LINGER with a timeout of 0 makes the close at the end
                        // of the try send a reset rather than a normal close.
                        Thread.sleep(200);
                        socket.setSoLinger(true, 0);
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // A daemon thread does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    @Test
    public void aDownloadCutOffPartwayClosesItsDialogAndIsDownloadedAgain() throws Exception {
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        AtomicBoolean cutOff = new AtomicBoolean(true);
        // Closing the server through try-with-resources also ends its accept loop.
        try (ServerSocket files = fileServer(cutOff)) {
            // The Syllabus 2026-27 file is repointed at the local server by changing the store's
            // object in place.
            session.server.store().findBy("downloads", "title", "Syllabus 2026-27")
                    .addProperty("file", "http://127.0.0.1:" + files.getLocalPort() + "/syllabus_viii.pdf");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowDownloadsActivity.class)
                    .putExtra("pk", 3L).putExtra("category_name", "Class VIII");
            ShowDownloadsActivity screen = Robolectric.buildActivity(ShowDownloadsActivity.class, intent).setup().get();
            RecyclerView list = screen.findViewById(R.id.list_rv);
            TestSession.waitFor(() -> list.getAdapter().getItemCount() >= 10);
            row(list, 0).findViewById(R.id.download_file).performClick();
            // A cut-off transfer ends with this toast and with the progress dialog closed rather
            // than left showing.
            TestSession.waitFor(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // With the full 4096 bytes now sent, the same row downloads, and the file that the
            // opened intent points to has that length.
            cutOff.set(false);
            row(list, 0).findViewById(R.id.download_file).performClick();
            TestSession.waitFor(() -> "File Downloaded".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("File Downloaded", ShadowToast.getTextOfLatestToast());
            assertEquals(4096, media.file(shadowOf(screen).getNextStartedActivity().getData()).length());
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCategorysFilesComeInPagesAndAFileIsDownloadedThenOpened() throws Exception {
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowDownloadsActivity.class)
                .putExtra("pk", 3L).putExtra("category_name", "Class VIII");
        ShowDownloadsActivity files = Robolectric.buildActivity(ShowDownloadsActivity.class, intent).setup().get();
        RecyclerView list = files.findViewById(R.id.list_rv);
        TestSession.waitFor(() -> list.getAdapter().getItemCount() >= 10);
        assertEquals("Class VIII", ((Toolbar) files.findViewById(R.id.toolbar)).getTitle().toString());
        DownloadAdapter adapter = (DownloadAdapter) list.getAdapter();  // 10 rows in view: the next page is asked for without a scroll
        // The wait needs both 11 items and a non-null item at index 10, not the count alone.
        TestSession.waitFor(() -> adapter.getItemCount() == 11 && adapter.getItem(10) != null);
        TestSession.settle();
        assertEquals(11, adapter.getItemCount());
        list.scrollToPosition(10);
        // scrollToPosition brings position 10 into the 300 px window so that row can find its
        // holder.
        assertEquals("Physical Education syllabus", text(row(list, 10), R.id.title));

        list.scrollToPosition(0);
        View first = row(list, 0);
        assertEquals("Syllabus 2026-27", text(first, R.id.title));
        // Before the download the button shows the download icon string; after it, the button
        // shows the folder-open one.
        assertEquals(files.getString(R.string.ssms_icon_download), text(first, R.id.download_file));
        first.findViewById(R.id.download_file).performClick();
        TestSession.waitFor(() -> "File Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, media.rows.size());
        // The saved name gains _501 before the extension, and the opened Uri is id 1 under
        // MediaStore Downloads.
        assertEquals("syllabus_viii_501.pdf", media.rows.get(0).getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), shadowOf(files).getNextStartedActivity().getData());

        // notifyItemChanged makes row 0 rebind, so its icon reflects the finished download.
        list.getAdapter().notifyItemChanged(0);
        first = row(list, 0);
        assertEquals(files.getString(R.string.ssms_icon_folder_open), text(first, R.id.download_file));
        first.findViewById(R.id.download_file).performClick();
        TestSession.settle();
        Intent viewer = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), viewer.getData());
        // The second tap opens the saved file with ACTION_VIEW on the same Uri without downloading
        // again: the provider still has one row.
        assertEquals(1, media.rows.size());
    }
}
