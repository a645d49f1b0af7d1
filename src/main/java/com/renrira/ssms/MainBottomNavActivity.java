/*
 * Hosts the signed-in user's main screen: a bottom navigation bar whose items swap fragments
 * inside one container, a toolbar title and profile image, and a badge for unread notifications.
 * onCreate finds the views and calls beforeCreate, which may first switch the stored user to the
 * one named by a notification extra, then reaches afterCreate. afterCreate rebuilds the menu for a
 * student or other user, shows version or alert dialogs, selects the first tab and then opens
 * whatever the launching notification pointed to. Each tab's fragment is created once, tagged with
 * its Tab name, and then shown or hidden. activeFragment and the back stack together decide the
 * title, the checked item and the FAB when back is pressed.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.Person;
import com.renrira.ssms.common.model.Staff;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.DataCallback;
import com.renrira.ssms.fragments.AccountsFragment;
import com.renrira.ssms.fragments.NotificationListFragment;
import com.renrira.ssms.fragments.SettingsFragment;
import com.renrira.ssms.model.Notification;
import com.renrira.ssms.pushnotificatons.NotificationHandler;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.fragments.StudentHomeFragment;
import com.renrira.ssms.util.CallbackListener;
import com.renrira.ssms.util.ContentProvider;
import com.renrira.ssms.util.DialogAppVersionWarningUtils;
import com.renrira.ssms.util.DialogNotificationUtils;
import com.renrira.ssms.util.Util;
import com.renrira.ssms.views.NotificationInfoDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Response;

public class MainBottomNavActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {
    private FloatingActionButton fab;
    private BottomNavigationView navigation;
    private FragmentManager fragmentManager;
    private Fragment activeFragment;
    private DialogNotificationUtils dialog;
    private HashMap<String, String> notificationData;

    /**
     * Picks the tab for the tapped item; returning true lets the bar mark the item as selected,
     * and false, for an id not handled here, leaves the selection unchanged. Opening notifications
     * also clears the badge on the launcher icon, on the bar and on the server, but only when the
     * stored user's count is above zero.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = (MenuItem item) -> {
        User user = Util.getUser(MainBottomNavActivity.this);
        switch (item.getItemId()) {
            case R.id.navigation_dashboard:
                navigateTo(Tab.DASHBOARD);
                return true;

            case R.id.navigation_home:
                navigateTo(Tab.HOME);
                return true;

            case R.id.navigation_menus:
                navigateTo(Tab.MENUS);
                return true;

            case R.id.navigation_accounts:
                navigateTo(Tab.ACCOUNTS);
                return true;

            case R.id.navigation_notifications:
                navigateTo(Tab.NOTIFICATIONS);

                // The count comes from the user loaded at the start of this listener, so it
                // reflects the stored profile at the moment of the tap.
                int badge = user.getBadge();
                if (badge > 0) {
                    ShortcutBadger.removeCount(getApplicationContext());
                    updateBadge("");
                    clearBadgeCount(user);
                }
                return true;

            case R.id.navigation_settings:
                navigateTo(Tab.SETTINGS);
                return true;
        }
        return false;
    };

    /**
     * Only dashboard, home and menus reach OnReselectNavigateTo; reselecting any other item does
     * nothing.
     */
    private BottomNavigationView.OnNavigationItemReselectedListener mOnNavigationItemReselectedListener = (MenuItem item) -> {
        switch (item.getItemId()) {
            case R.id.navigation_dashboard:
                OnReselectNavigateTo(Tab.DASHBOARD);
                break;

            case R.id.navigation_home:
                OnReselectNavigateTo(Tab.HOME);
                break;

            case R.id.navigation_menus:
                OnReselectNavigateTo(Tab.MENUS);
                break;

            case R.id.navigation_accounts:
                break;

            case R.id.navigation_notifications:
                break;

            case R.id.navigation_settings:
                break;
        }
    };

    /**
     * Shows text as the number on the notifications item's badge. Null or empty text removes the
     * badge. Text that is not an integer is logged and leaves the created badge as it was, and a
     * number of zero or less creates the badge without setting a number. For example, "3" shows 3
     * and "" removes the badge.
     */
    public void updateBadge(String text) {
        if (navigation != null) {
            if(!TextUtils.isEmpty(text)) {
                BadgeDrawable badge = navigation.getOrCreateBadge(R.id.navigation_notifications);
                try {
                    int number = Integer.parseInt(text);
                    if(number > 0) {
                        badge.setNumber(number);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                navigation.removeBadge(R.id.navigation_notifications);
            }
        }
    }

    private void OnReselectNavigateTo(Tab tab) {
    }

    /**
     * Maps a Tab back to its menu item; findItem returns null when the inflated menu (student or
     * default) lacks that id, so callers must handle null.
     */
    private MenuItem getMenuItemForTab(Tab tab) {
        switch (tab) {
            case HOME:
                return navigation.getMenu().findItem(R.id.navigation_home);
            case MENUS:
                return navigation.getMenu().findItem(R.id.navigation_menus);
            case ACCOUNTS:
                return navigation.getMenu().findItem(R.id.navigation_accounts);
            case SETTINGS:
                return navigation.getMenu().findItem(R.id.navigation_settings);
            case DASHBOARD:
                return navigation.getMenu().findItem(R.id.navigation_dashboard);
            case NOTIFICATIONS:
                return navigation.getMenu().findItem(R.id.navigation_notifications);
            default:
                return null;
        }
    }

    /**
     * Tab names double as fragment tags and back-stack entry names, so renaming a constant changes
     * how existing fragments are found and how Tab.valueOf in onBackPressed resolves entries.
     */
    public enum Tab {
        HOME,
        DASHBOARD,
        MENUS,
        NOTIFICATIONS,
        SETTINGS,
        ACCOUNTS
    }

    /**
     * Builds a fresh fragment for a tab; navigateTo calls this only when no fragment with the
     * tab's tag exists yet.
     */
    private Fragment fragmentFor(Tab tab) {
        switch (tab) {
            case HOME:
                return new StudentHomeFragment();
            case MENUS:
                return new MenusFragment();
            case ACCOUNTS:
                return AccountsFragment.newInstance();
            case SETTINGS:
                return SettingsFragment.newInstance();
            case DASHBOARD:
                return DashboardFragment.newInstance();
            case NOTIFICATIONS:
                return new NotificationListFragment();
            default:
                return null;
        }
    }

    /**
     * Reuses the fragment tagged with the tab name if there is one, or else creates and adds it;
     * an already active fragment is not shown again. Every call, even for the active tab, pushes a
     * back-stack entry, which onBackPressed later reads. The title cast requires every tab
     * fragment to be a BaseFragment.
     */
    private void navigateTo(Tab tab) {
        Fragment fragment = fragmentManager.findFragmentByTag(tab.name());
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (fragment == null) {
            fragment = fragmentFor(tab);

            add(fragmentTransaction, fragment, tab);

        } else if (!isActive(fragment)) {
            show(fragmentTransaction, fragment, tab);
        }

        // The entry name must equal tab.name(), so that Tab.valueOf and findFragmentByTag can
        // recover the tab and its fragment from the entry.
        fragmentTransaction.addToBackStack(tab.name());
        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.commit();
        changeTitleFor((BaseFragment) fragment);

        // Update FAB
        updateFabVisibility();
    }

    private void show(FragmentTransaction transaction, Fragment fragment, Tab tab) {
        show(transaction, fragment, tab, true);
    }

    /**
     * Shows the fragment and hides whatever was active in the same transaction, so only one tab
     * fragment is visible at a time. activeFragment changes only when setAsActive is true, which
     * both callers here pass.
     */
    private void show(FragmentTransaction transaction, Fragment fragment, Tab tab, boolean setAsActive) {
        transaction
                .setCustomAnimations(R.anim.anim_fade_scale, R.anim.anim_fade_scale_out)
                .show(fragment);

        if (this.activeFragment != null) {
            transaction.hide(this.activeFragment);
        }

        if (setAsActive)
            activeFragment = fragment;
    }

    private void add(FragmentTransaction transaction, Fragment fragment, Tab tab) {
        add(transaction, fragment, tab, true);
    }

    /**
     * Adds the fragment under its tab-name tag and then goes through show, so the previous
     * fragment is hidden and the new one becomes active.
     */
    private void add(FragmentTransaction transaction, Fragment fragment, Tab tab, boolean setAsActive) {
        transaction
                .setCustomAnimations(R.anim.anim_fade_scale, R.anim.anim_fade_scale_out)
                .add(R.id.fragment_container, fragment, tab.name());
        show(transaction, fragment, tab);
    }

    @Override
    public void onBackPressed() {
        // With a single entry left, popping would leave the container empty, so the activity
        // finishes instead.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            finish();
        } else {
            // After the pop, the last back-stack entry names a tab, and its fragment is used to
            // restore the title, the checked item, activeFragment and the FAB.
            super.onBackPressed();
            FragmentManager.BackStackEntry fragmentEntry = getBackStackLastEntry();

            if (fragmentEntry != null) {
                BaseFragment fragment = getFragmentForEntry(fragmentEntry);
                changeTitleFor(fragment);
                setNavigationSelectedItem(Tab.valueOf(fragmentEntry.getName()));
                activeFragment = fragment;

                updateFabVisibility();
            }
        }
    }

    /**
     * Returns the newest back-stack entry, or null when the stack is empty and the index is -1.
     */
    private FragmentManager.BackStackEntry getBackStackLastEntry() {
        int index = fragmentManager.getBackStackEntryCount() - 1;
        if (index == -1) return null;
        return fragmentManager.getBackStackEntryAt(index);
    }

    private BaseFragment getFragmentForEntry(FragmentManager.BackStackEntry entry) {
        return (BaseFragment) fragmentManager.findFragmentByTag(entry.getName());
    }

    private void setNavigationSelectedItem(Tab tab) {
        MenuItem item = getMenuItemForTab(tab);
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * Compares identity, so this is true only for the very instance held in activeFragment.
     */
    private boolean isActive(Fragment fragment) {
        return activeFragment == fragment;
    }

    /**
     * Opens the login screen to add another account, passing along the current user's
     * inst_settings.
     */
    public void addAccount(View view) {
        User user = Util.getUser(this);
        Intent intent = new Intent(MainBottomNavActivity.this, LoginActivity.class);
        intent.putExtra("inst_settings", user.getInst_settings());
        startActivity(intent);
    }

    /**
     * Inflates the toolbar menu and wires its circular image to a profile screen. The options of
     * the school's menu entry named "Profile" are looked up once here and passed on as a JSON
     * string extra. An empty JsonObject is passed when there is no such entry or any settings link
     * in the chain is null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        User user = Util.getUser(this);
        getMenuInflater().inflate(R.menu.main_bottom_nav_menu, menu);
        CircularImageView circularImageView = (CircularImageView) menu.findItem(R.id.image_view).getActionView().findViewById(R.id.circle_image_view);

        JsonObject options = new JsonObject();
        if (user != null && user.getSchool() != null && user.getSchool().getApp_settings() != null && user.getSchool().getApp_settings().getMenus() != null) {
            for (com.renrira.ssms.model.Menu menuItem : user.getSchool().getApp_settings().getMenus()) {
                if (menuItem.getName().equals("Profile")) {
                    options = menuItem.getOptions();
                    break;
                }
            }
        }

        JsonObject finalOptions = options;
        circularImageView.setOnClickListener(v -> {
            // Staff users open this package's MyProfileActivity; every other user, including a
            // null one, opens the student version.
            if (user instanceof Staff) {
                Intent intent = new Intent(MainBottomNavActivity.this, MyProfileActivity.class);
                if(finalOptions != null) {
                    intent.putExtra("options", finalOptions.toString());
                }
                startActivity(intent);
            } else {
                Intent intent = new Intent(MainBottomNavActivity.this, com.renrira.ssms.student.MyProfileActivity.class);
                if(finalOptions != null) {
                    intent.putExtra("options", finalOptions.toString());
                }
                startActivity(intent);
            }
        });

        // Glide shows the placeholder until the user's image loads; with no user the view is left
        // as inflated.
        if (user != null) {
            Glide.with(this)
                    .load(user.getImage())
                    .placeholder(R.drawable.user_circle)
                    .into(circularImageView);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_bottom_nav);
        setupGenericToolbar("", true, false);

        navigation = findViewById(R.id.navigation);
        fab = findViewById(R.id.add_account_fab);

        // fragmentManager must be set before beforeCreate, because afterCreate selects a tab and
        // navigateTo depends on it.
        fragmentManager = getSupportFragmentManager();
        beforeCreate();
    }

    /**
     * Reads the notification extras and parses "user_pk_by_notification" as a long; when it is
     * absent the value is 0, and a non-numeric string makes Long.valueOf throw. When it names a
     * user other than the stored one, the app switches users behind a progress dialog. On success
     * the options menu is rebuilt so the toolbar image follows the new user. afterCreate runs
     * after success, after failure, and directly when no switch is needed.
     */
    private void beforeCreate() {
        Intent i = getIntent();
        String pkString = i.getStringExtra("user_pk_by_notification");
        long user_pk = pkString == null ? 0 : Long.valueOf(pkString);

        User user = Util.getUser(this);
        // A missing "data" extra becomes an empty map, so afterCreate can test it without a null
        // check.
        notificationData = (HashMap<String, String>) i.getSerializableExtra("data");
        if(notificationData == null) {
            notificationData = new HashMap<>();
        }

        if (user_pk > 0 && user != null && user.getUser_pk() != user_pk) {
            showProgress("Refreshing data");
            Util.switchUser(this, user_pk, new CallbackListener() {
                @Override
                public void onSuccess() {
                    hideProgress();
                    invalidateOptionsMenu();
                    afterCreate();
                }

                @Override
                public void onFailure() {
                    hideProgress();
                    afterCreate();
                }
            });
        } else {
            afterCreate();
        }
    }

    /**
     * Rebuilds the bottom menu for the current user type, or goes to login and finishes when no
     * user is stored. Students get the student menu with home selected first; all others get the
     * default menu with dashboard first.
     */
    private void updateViewForUser() {
        User user = Util.getUser(getBaseContext());
        if(user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        int navID = R.id.navigation_dashboard;
        navigation.getMenu().clear();
        if (user instanceof Student) {
            navID = R.id.navigation_home;
            navigation.inflateMenu(R.menu.student_navigation);
        } else {
            navigation.inflateMenu(R.menu.navigation);
        }

        // The listener is set after inflating so that the final setSelectedItemId call goes
        // through it and opens the first tab.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // When the reported latest version is above 5, only the version dialog is shown and the
        // alert and birthday dialogs are skipped. The warning flag is true unless the minimum is 0
        // or greater than the latest. For example, latest 7 with minimum 6 gives true, while
        // minimum 0 or minimum 8 gives false.
        int latestVersion = user.getLatest_app_version();
        if(latestVersion > 5) {
            int minRequiredVersion = user.getMin_required_version();
            boolean isVersionWarning = !(minRequiredVersion == 0 || minRequiredVersion > latestVersion);
            new DialogAppVersionWarningUtils(this, isVersionWarning).showDialog(String.valueOf(latestVersion));
        } else {
            JsonObject jsonObject = Util.getCurrentUser(this);

            List<Notification> birthdayNotificationList = getBirthdayNotifications();

            ArrayList<Notification> notificationList = new ArrayList<>();
            // Alerts are removed from the stored profile JSON, which is then saved, so each batch
            // is shown once.
            if (jsonObject.has("alerts") && jsonObject.get("alerts").getAsJsonArray().size() > 0) {
                Notification[] alerts = Util.convert(jsonObject.remove("alerts").getAsJsonArray().toString(), Notification[].class);
                notificationList.addAll(Arrays.asList(alerts));

                Util.updateUserProfile(this, jsonObject, false);
            }

            // Birthday entries are placed first, and birthday_shown is saved so that
            // getBirthdayNotifications returns nothing on later runs.
            if(birthdayNotificationList.size() > 0){
                jsonObject.addProperty("birthday_shown", true);
                Util.updateUserProfile(this, jsonObject, false);
                ContentProvider.updateBirthdayFrames(birthdayNotificationList);

                notificationList.addAll(0, birthdayNotificationList);
            }

            if (notificationList.size() > 0) {
                this.dialog = new DialogNotificationUtils(this);
                dialog.showDialog(notificationList);
            }
        }

        // A positive stored count is shown on both the bottom bar and the launcher icon.
        int badgeCount = user.getBadge();
        if(badgeCount > 0) {
            updateBadge(String.valueOf(badgeCount));
            ShortcutBadger.applyCount(getApplicationContext(), badgeCount);
        }

        navigation.setSelectedItemId(navID);
    }

    /**
     * Runs once any user switch has finished. When the launching notification carried a type,
     * NotificationHandler may map it to a screen to open. Otherwise the notification's title,
     * image and message are shown in a dialog, and the user's status for that type is updated. The
     * map is cleared afterwards, so a later call finds it empty.
     */
    private void afterCreate() {
        updateViewForUser();
        if(!notificationData.isEmpty() && notificationData.containsKey("type")) {
            String type = notificationData.get("type");
            Intent intent = NotificationHandler.getNewIntent(this, type);
            if (intent != null) {
                startActivity(intent);
            } else {
                new NotificationInfoDialog(this)
                        .setTitle(notificationData.get("title"))
                        .setAttachment(notificationData.get("image"))
                        .setMessage(notificationData.get("message"))
                        .show();

                User user = Util.getUser(this);
                if(user != null) {
                    user.updateNotificationStatus(this, type);
                }
            }
            notificationData.clear();
        }
    }

    /**
     * The local badges are already cleared before this request is sent; the badge count that the
     * server answers is kept in the stored profile, and only failures are ignored.
     */
    private void clearBadgeCount(User user) {
        Call<JsonObject> call = ServiceLoader.createService(AppService.class).clearBadgeCount("mobile", user.getToken());
        call.enqueue(new DataCallback<JsonObject>(this, false,false) {
            @Override
            protected void success(Response<JsonObject> response) {
                user.storeBadge(MainBottomNavActivity.this, response.body());
            }

            @Override
            protected void failure(Response<JsonObject> response) { }

            @Override
            protected void failure(Throwable t) {}
        });
    }

    /**
     * Returns at most one notification, and only for a Person whose birthday has not been shown
     * and whose dob has today's month and day. Comparing "MM-dd" strings means the birth year does
     * not matter.
     */
    private List<Notification> getBirthdayNotifications() {
        User user = Util.getUser(this);

        List<Notification> notificationList = new ArrayList<>();
        if(user instanceof Person) {
            Person person = ((Person)user);
            if(!person.isBirthday_shown()) {
                String today = Util.formatDate(Calendar.getInstance().getTime(), "MM-dd");

                if (person.getDob() != null &&
                        today.equals(Util.formatDate(Util.convertToDate(person.getDob()), "MM-dd"))) {

                    Notification notification = new Notification();
                    notification.setName(user.getName());
                    notification.setImage(user.getImage());

                    notificationList.add(notification);
                }
            }
        }

        return notificationList;
    }

    /**
     * Needs a non-null fragment, because its getTitle result goes straight into the toolbar.
     */
    public void changeTitleFor(BaseFragment fragment) {
        getTitleView().setText(fragment.getTitle());
    }

    /**
     * The FAB shows only when the active fragment's title is "Accounts", ignoring case, and hides
     * for any other BaseFragment. A null active fragment, or one that is not a BaseFragment,
     * leaves it unchanged. The change is posted back to the UI thread from a background task, so
     * it happens after the current work instead of at once.
     */
    private void updateFabVisibility() {
        if(activeFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment)activeFragment;
            if(!TextUtils.isEmpty(baseFragment.getTitle()) && baseFragment.getTitle().equalsIgnoreCase("Accounts")) {
                AsyncTask.execute(() -> runOnUiThread(() -> {
                    fab.show();
                }));
            } else {
                AsyncTask.execute(() -> runOnUiThread(() -> {
                    fab.hide();
                }));
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Lets a fragment close this activity through the interaction interface.
     */
    @Override
    public void finishActivity() {
        finish();
    }


}
