/*
 * Robolectric tests of MainBottomNavActivity for each role: the home or dashboard title, the quick
 * menu grid, the menus, notifications, accounts and settings tabs, the update prompt, a push
 * payload, and what happens when the token expires. Each test signs in through TestSession,
 * sometimes edits the server store first, builds the activity inside try-with-resources and finds
 * the tab fragments by tag after selecting a bottom navigation item. Closing the controller at the
 * end of each block tears the activity down before the next step or test.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renrira.ssms.adapters.NotificationListAdapter;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import schoolserver.Store;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private TestSession session;

    @Before
    public void setUp() throws Exception {
        session = new TestSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static TextView title(MainBottomNavActivity activity) {
        return activity.findViewById(R.id.app_title);
    }

    @Test
    public void studentHomeShowsTheSchoolMenusAndOpensOne() throws Exception {
        TestSession.signIn("student", "student123");
        try (ActivityController<MainBottomNavActivity> c = Robolectric.buildActivity(MainBottomNavActivity.class).setup()) {
            MainBottomNavActivity activity = c.get();
            TestSession.settle();
            assertEquals("Home", title(activity).getText().toString());
            ViewPager pager = activity.findViewById(R.id.top_menus_view_pager);
            // The student's home has a single page of top menus.
            assertEquals(1, pager.getAdapter().getCount());
            GridView grid = activity.findViewById(R.id.quick_menu_list_rv);
            // Stays -1 if no item is titled "Website"; otherwise the last match is kept.
            int website = -1;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if ("Website".equals(((com.renrira.ssms.common.model.ActionMenu) grid.getAdapter().getItem(i)).getTitle())) {
                    website = i;
                }
            }
            grid.performItemClick(null, website, 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebsiteActivity.class.getName(), next.getComponent().getClassName());
            // The website URL comes from the school data on the server.
            assertEquals("https://example.com/", next.getStringExtra("url"));
        }
    }

    @Test
    public void teacherTabsShowMenusAndNotificationsAndClearTheBadge() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        try (ActivityController<MainBottomNavActivity> c = Robolectric.buildActivity(MainBottomNavActivity.class).setup()) {
            MainBottomNavActivity activity = c.get();
            BottomNavigationView navigation = activity.findViewById(R.id.navigation);
            assertEquals("Dashboard", title(activity).getText().toString());
            // One unread notification shows as a badge before the tab is visited.
            assertEquals(1, navigation.getBadge(R.id.navigation_notifications).getNumber());

            navigation.setSelectedItemId(R.id.navigation_menus);
            TestSession.settle();
            // After settle the tab's fragment is attached under the tag "MENUS", and its root view
            // is the ListView.
            ListView menus = (ListView) activity.getSupportFragmentManager().findFragmentByTag("MENUS").getView();
            assertTrue(menus.getAdapter().getCount() > 10);

            navigation.setSelectedItemId(R.id.navigation_notifications);
            TestSession.settle();
            assertNull(navigation.getBadge(R.id.navigation_notifications));
            RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("NOTIFICATIONS").getView();
            TestSession.waitFor(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("Notifications", title(activity).getText().toString());
            // Opening the tab clears the stored user's badge count, but the item stays unread both
            // in the adapter and on the server (notification 4), so clearing the badge does not
            // mark anything read.
            TestSession.waitFor(() -> Util.getUser(activity).getBadge() == 0);
            assertFalse(((NotificationListAdapter) list.getAdapter()).getItem(0).isRead());
            assertFalse(Store.bool(session.server.store().find("notifications", 4), "read"));
        }
        // A new activity reads the badge from the stored user, so it stays cleared.
        try (ActivityController<MainBottomNavActivity> c = Robolectric.buildActivity(MainBottomNavActivity.class).setup()) {
            assertNull(((BottomNavigationView) c.get().findViewById(R.id.navigation)).getBadge(R.id.navigation_notifications));
        }
    }

    /**
     * A fixed screen size and native graphics give the dialog text a real measured layout.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUpdatePromptShowsItsWholeMessageAboveItsButtons() throws Exception {
        // A latest version of 7 on the server makes the app show the update prompt when it starts.
        session.server.store().object("school").addProperty("latest_app_version", 7);
        TestSession.signIn("student", "student123");
        try (ActivityController<MainBottomNavActivity> c = Robolectric.buildActivity(MainBottomNavActivity.class).setup()) {
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_universal_warning_text);
            assertTrue(message.getText().toString().endsWith("(7). To get latest version click on Update button."));
            // The text's layout height must fit inside the view, so none of the message is
            // clipped.
            assertTrue(message.getLayout().getHeight() <= message.getHeight());
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.skip_button).isShown());
        }
    }

    @Test
    public void accountsTabSwitchesAndLogsOutAccounts() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        // Two accounts are signed in, and the student, signed in last, is the current one.
        TestSession.signIn("student", "student123");
        try (ActivityController<MainBottomNavActivity> c = Robolectric.buildActivity(MainBottomNavActivity.class).setup()) {
            MainBottomNavActivity activity = c.get();
            ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_accounts);
            TestSession.settle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.add_account_fab).getVisibility());
            StickyListHeadersListView accounts = (StickyListHeadersListView) activity.getSupportFragmentManager()
                    .findFragmentByTag("ACCOUNTS").getView();
            assertEquals(2, accounts.getAdapter().getCount());

            activity.findViewById(R.id.add_account_fab).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // Clicking the account at position 0 makes it the current user and restarts the main
            // activity.
            accounts.getWrappedList().performItemClick(null, 0, 0);
            TestSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals("Neha Kapoor", Util.getUser(activity).getName());
            assertEquals(MainBottomNavActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsLogsTheCurrentAccountOut() throws Exception {
        TestSession.signIn("admin", "admin123");
        try (ActivityController<MainBottomNavActivity> c = Robolectric.buildActivity(MainBottomNavActivity.class).setup()) {
            MainBottomNavActivity activity = c.get();
            ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_settings);
            TestSession.settle();
            activity.findViewById(R.id.logout_button).performClick();
            // Logging out clears the stored user, which happens asynchronously.
            TestSession.waitFor(() -> Util.getUser(activity) == null);
            assertNull(Util.getUser(activity));
        }
    }

    @Test
    public void staffAvatarOpensTheStaffProfile() throws Exception {
        TestSession.signIn("admin", "admin123");
        try (ActivityController<MainBottomNavActivity> c = Robolectric.buildActivity(MainBottomNavActivity.class).setup().visible()) {
            MainBottomNavActivity activity = c.get();
            activity.findViewById(R.id.circle_image_view).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MyProfileActivity.class.getName(), next.getComponent().getClassName());
            try (ActivityController<MyProfileActivity> p = Robolectric.buildActivity(MyProfileActivity.class, next).setup()) {
                // The designation comes from the admin's staff record on the server.
                assertEquals("Principal", ((TextView) p.get().findViewById(R.id.designation)).getText().toString());
            }
        }
    }

    @Test
    public void pushPayloadWithoutAScreenShowsItsMessage() throws Exception {
        TestSession.signIn("student", "student123");
        HashMap<String, String> data = new HashMap<>();
        data.put("type", "Thought");
        data.put("title", "Thought of the day");
        data.put("message", "Keep learning.");
        // The payload travels as a map under the "data" extra; a "Thought" type opens no screen,
        // so its message is shown in a dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainBottomNavActivity.class).putExtra("data", data);
        try (ActivityController<MainBottomNavActivity> c = Robolectric.buildActivity(MainBottomNavActivity.class, intent).setup()) {
            assertNotNull(ShadowDialog.getLatestDialog());
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.notification_description);
            assertEquals("Keep learning.", message.getText().toString());
        }
    }

    @Test
    public void expiredTokenSendsTheUserBackToLogin() throws Exception {
        TestSession.signIn("teacher", "teacher123");
        // Once the server forgets the token, the next authenticated request fails.
        session.server.forgetToken(Util.getUser(RuntimeEnvironment.getApplication()).getToken());
        try (ActivityController<MainBottomNavActivity> c = Robolectric.buildActivity(MainBottomNavActivity.class).setup()) {
            MainBottomNavActivity activity = c.get();
            ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notifications);
            // Opening notifications sends a request; the login screen is then started from the
            // application context, so it is checked there.
            TestSession.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            // NEW_TASK with CLEAR_TASK clears the existing back stack before the login screen
            // opens.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        }
    }
}
