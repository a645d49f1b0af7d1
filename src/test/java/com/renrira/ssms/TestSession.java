package com.renrira.ssms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.TextView;

import com.renrira.ssms.common.model.ActionMenu;
import com.renrira.ssms.helper.MenuClickHelper;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.ContentProvider;
import com.renrira.ssms.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Test helper: the stub server on a free port, the app pointed at it as BaseActivity does, and a
 * sign-in through the app's own login screen.
 */
public class TestSession {
    public final SchoolServer server;

    public TestSession() throws Exception {
        server = new SchoolServer(0);
        server.start();
        Util.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
        ServiceLoader.recreate();
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper, its clock kept with real time, until the condition holds (a server answer has arrived), 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper for half a second: fragment transactions, local replies. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Taps the signed-in user's menu entry of that title as the home screen does (MenuClickHelper): the screen it starts. */
    public static Intent menu(String title) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SparseArray<ArrayList<ActionMenu>> menus = ContentProvider.getActionMenus(home);
        for (int i = 0; i < 2; i++) {
            for (ActionMenu menu : menus.get(i)) {
                if (menu.getTitle().equals(title)) {
                    new MenuClickHelper(home, Util.getUser(home)).handleMenuClick(menu);
                    Intent next = shadowOf(home).getNextStartedActivity();
                    shadowOf(home).clearNextStartedActivities();
                    return next;
                }
            }
        }
        throw new AssertionError("no menu " + title);
    }

    /** Signs in on the login screen and returns the screen it opens next. */
    public static Intent signIn(String username, String password) throws InterruptedException {
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity login = controller.get();
            ((TextView) login.findViewById(R.id.username)).setText(username);
            ((TextView) login.findViewById(R.id.password)).setText(password);
            login.findViewById(R.id.sign_in_button).performClick();
            waitFor(() -> login.isFinishing());
            return shadowOf(login).getNextStartedActivity();
        }
    }
}
