/*
 * Four tests of the student profile. In the first, the main screen's avatar opens the profile; the
 * test checks its tabs, the selected-tab colour, the name, and the first two tab fragments. It
 * then changes the photo through UpdateStudentImageActivity with a real PNG, and the upload
 * result, code 207, makes the profile restart the main screen in a cleared task with the saved
 * student image updated. The second test opens a view-only profile from an options extra: bank
 * details are hidden and the photo leads to ProfilePictureActivity. The last two cover the
 * transport menu, with and without a bus.
 */
package com.renrira.ssms.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renrira.ssms.MainBottomNavActivity;
import com.renrira.ssms.ProfilePictureActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.TestSession;
import com.renrira.ssms.ucrop.UpdateStudentImageActivity;
import com.renrira.ssms.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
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
     * Collects the tab labels in display order.
     */
    private static List<String> tabs(Activity profile) {
        TabLayout tabs = profile.findViewById(R.id.profile_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /**
     * getView() is null until the fragment's view exists; the settle() calls before these reads
     * provide that.
     */
    private static String text(Fragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theAvatarOpensTheProfileTabsAndAChangedPhotoRestartsTheMainScreen() throws Exception {
        Intent open;
        // The main screen is built only to click its avatar; the started intent is captured before
        // the controller closes it.
        try (ActivityController<MainBottomNavActivity> home = Robolectric.buildActivity(MainBottomNavActivity.class).setup().visible()) {
            home.get().findViewById(R.id.circle_image_view).performClick();
            open = shadowOf(home.get()).getNextStartedActivity();
        }
        try (ActivityController<MyProfileActivity> c = Robolectric.buildActivity(MyProfileActivity.class, open).setup()) {
            MyProfileActivity profile = c.get();
            // Lets the tab fragments' transactions run, so getFragments() and their views are
            // filled.
            TestSession.settle();
            assertEquals(List.of("Detail", "Transport", "Health", "Subjects", "Additional Detail", "Qualification",
                    "Bank Details", "Documents"), tabs(profile));
            android.content.res.ColorStateList labels = ((TabLayout) profile.findViewById(R.id.profile_tabs)).getTabTextColors();
            int selected = labels.getColorForState(new int[]{android.R.attr.state_selected}, 0);
            // The selected label colour must differ from both colorPrimary and the unselected
            // default.
            assertTrue(selected != profile.getColor(R.color.colorPrimary) && selected != labels.getDefaultColor());
            assertEquals("Aarav Sharma", ((TextView) profile.findViewById(R.id.student_name)).getText().toString());
            // The fragments are read in tab order: index 0 is Detail and index 1 is Transport.
            List<Fragment> fragments = profile.getSupportFragmentManager().getFragments();
            assertEquals("Mr. Rakesh Sharma", text(fragments.get(0), R.id.father_name));
            assertEquals("Route 3 - Lake Road", text(fragments.get(1), R.id.transport_name));

            // In a profile opened without options, tapping the photo goes straight to the image
            // update screen.
            profile.findViewById(R.id.imageView).performClick();
            String file;
            Intent edit = shadowOf(profile).getNextStartedActivity();
            assertEquals(UpdateStudentImageActivity.class.getName(), edit.getComponent().getClassName());
            try (ActivityController<UpdateStudentImageActivity> u = Robolectric.buildActivity(UpdateStudentImageActivity.class, edit).setup()) {
                UpdateStudentImageActivity update = u.get();
                update.findViewById(R.id.choose_image).performClick();
                // Copies a real PNG from the stub server's files into a temp file, so the picker
                // result points to a readable file URI.
                File png = File.createTempFile("photo", ".png");
                Files.copy(Paths.get("stubs/server/files/father_1.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Answers the picker that choose_image started with RESULT_OK and the file URI, as
                // a gallery app would.
                shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivity(), Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(png)));
                // The update screen finishes once the upload has been answered.
                TestSession.waitFor(update::isFinishing);
                assertEquals(207, shadowOf(update).getResultCode());
                file = shadowOf(update).getResultIntent().getStringExtra("file");
                // The returned file is a URL on the stub server, and the same value is now stored
                // as student 1's image.
                assertTrue(file.startsWith(Util.getBaseUrl()));
                assertEquals(file, session.server.store().find("students", 1).get("image").getAsString());
                // Hands the update screen's result to the profile as if that screen had returned;
                // code 207 is the case that restarts the main screen.
                shadowOf(profile).receiveResult(edit, 207, shadowOf(update).getResultIntent());
            }
            Intent main = shadowOf(profile).getNextStartedActivity();
            assertEquals(MainBottomNavActivity.class.getName(), main.getComponent().getClassName());
            // Together these two flags make the new main screen replace the whole task.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
            // The locally saved student record carries the new image too, so the restarted screen
            // shows it.
            assertEquals(file, Util.getStudent(profile).getImage());
        }
    }

    @Test
    public void aViewOnlyProfileHidesBankDetailsAndEnlargesThePhoto() throws Exception {
        // Built directly, not from a menu, with an options JSON that turns off bank details.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class)
                .putExtra("options", "{\"show_bank_details\": false}");
        try (ActivityController<MyProfileActivity> c = Robolectric.buildActivity(MyProfileActivity.class, open).setup()) {
            MyProfileActivity profile = c.get();
            TestSession.settle();
            // Only the bank tab is dropped; Documents, which comes after it, remains.
            assertTrue(!tabs(profile).contains("Bank Details") && tabs(profile).contains("Documents"));
            profile.findViewById(R.id.imageView).performClick();
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0).performClick();
            Intent picture = shadowOf(profile).getNextStartedActivity();
            assertEquals(ProfilePictureActivity.class.getName(), picture.getComponent().getClassName());
            assertEquals("Aarav Sharma", picture.getStringExtra("imageInfo"));
        }
    }

    @Test
    public void theTransportMenuShowsTheBusAndCallsItsOperator() throws Exception {
        Intent open = TestSession.menu("Transport");
        try (ActivityController<TransportActivity> c = Robolectric.buildActivity(TransportActivity.class, open).setup()) {
            TransportActivity transport = c.get();
            // Read straight after setup with no wait, so the transport details must be on screen
            // once setup returns.
            assertEquals("07:10", ((TextView) transport.findViewById(R.id.pick_time)).getText().toString());
            LinearLayout drop = transport.findViewById(R.id.drop_operators);
            assertEquals(2, drop.getChildCount());
            // The call button of the second drop operator.
            drop.getChildAt(1).findViewById(R.id.call_operator).performClick();
            Intent call = shadowOf(transport).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, call.getAction());
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            assertEquals("tel:9820000002", call.getDataString());
        }
    }

    @Test
    public void aStudentWithoutABusIsToldSoAtTheTransportMenu() throws Exception {
        // Replaces student 1's transport on the server with an empty object, then signs in again
        // so the app's user data has no bus.
        session.server.store().find("students", 1).add("transport", new JsonObject());
        TestSession.signIn("student", "student123");
        // menu() returns null because the tap started no screen; a toast is shown instead.
        assertNull(TestSession.menu("Transport"));
        assertEquals("School Bus facility not availed.", ShadowToast.getTextOfLatestToast());
    }
}
