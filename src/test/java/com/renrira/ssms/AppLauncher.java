/*
 * Drives one Robolectric run of the app and reports the screen it ends on. launch sets the server
 * URL, rebuilds the services, optionally signs in, builds MainBottomNavActivity and then the
 * activity its intent leads to, lets pending work settle, prints visible texts through the
 * recursive printTexts, and renders the decor view into a PNG.
 */
package com.renrira.ssms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host (Robolectric) against a running stub server, as the README says: the
 * launcher screen, or with -Dapp.user/-Dapp.password the main screen after signing in. Prints the
 * texts on the screen and saves target/screenshot.png. Not part of `mvn test` (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Util.setBaseUrl(System.getProperty("app.server", "http://127.0.0.1:8080/"));
        ServiceLoader.recreate();
        Class<? extends Activity> screen = MainBottomNavActivity.class;
        Intent intent = null;
        if (System.getProperty("app.user") != null) {
            intent = TestSession.signIn(System.getProperty("app.user"), System.getProperty("app.password"));
        }
        Activity launcher = Robolectric.buildActivity(screen).setup().get();
        // With a sign-in, its intent decides the screen; otherwise it is whatever the launcher
        // started, or null if it started nothing.
        Intent next = intent != null ? intent : shadowOf(launcher).getNextStartedActivity();
        Activity shown = launcher;
        // The launcher is swapped out only when a next intent exists and either the launcher
        // finished or a sign-in supplied the intent; a launcher that started something but stayed
        // open is still the one shown.
        if (next != null && (launcher.isFinishing() || intent != null)) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
        }
        TestSession.settle();
        View root = shown.getWindow().getDecorView().getRootView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the root's laid-out size, which the w411dp-h891dp qualifier on the
        // class sets.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Depth-first: a view that is not VISIBLE returns before its children are walked, so its whole
     * subtree is skipped; empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
