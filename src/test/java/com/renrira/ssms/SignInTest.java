/*
 * Drives the real login and OTP screens under Robolectric against the test server held by a
 * TestSession, and checks where each outcome sends the user and whether the app then counts as
 * logged in. A fresh session is built before every test and stopped after it, so seeded accounts
 * start unchanged in each test. Results that come back later, such as toasts and finishing
 * screens, are awaited with TestSession.waitFor before the assertions read them.
 */
package com.renrira.ssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private TestSession session;

    @Before
    public void setUp() throws Exception {
        session = new TestSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void launcherSendsLoggedOutUserToLogin() {
        // With no one signed in, setup() alone makes the main screen start LoginActivity and
        // finish itself; try-with-resources closes this controller before the second launch.
        try (ActivityController<MainBottomNavActivity> c = Robolectric.buildActivity(MainBottomNavActivity.class).setup()) {
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(c.get().isFinishing());
        }
        // The second launch carries the extra a notification sets, and a logged-out user is still
        // sent to login, so that extra does not get past the sign-in check.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainBottomNavActivity.class).putExtra("user_pk_by_notification", "1");
        try (ActivityController<MainBottomNavActivity> c = Robolectric.buildActivity(MainBottomNavActivity.class, push).setup()) {
            assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void emptyFieldsAndRefusedPasswordKeepTheUserOnLogin() throws Exception {
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity login = c.get();
            // The errors are asserted right after the click, with no waitFor, so both blank-field
            // errors must be set synchronously by the click handler.
            login.findViewById(R.id.sign_in_button).performClick();
            assertEquals("Enter user name", ((TextInputLayout) login.findViewById(R.id.username_layout)).getError());
            assertEquals("Enter password", ((TextInputLayout) login.findViewById(R.id.password_layout)).getError());

            ((TextView) login.findViewById(R.id.username)).setText("student");
            ((TextView) login.findViewById(R.id.password)).setText("wrong");
            login.findViewById(R.id.sign_in_button).performClick();
            // A refused password shows only a toast: the login screen must stay open and no user
            // may be stored as logged in.
            TestSession.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
            assertFalse(Util.isLoggedIn(login));
        }
    }

    @Test
    public void verifiedStudentLandsOnMainScreen() throws Exception {
        // signIn returns the Intent the login screen started next; for a verified account it
        // targets the main screen and the stored user is a Student.
        Intent next = TestSession.signIn("student", "student123");
        assertEquals(MainBottomNavActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Util.getUser(RuntimeEnvironment.getApplication()) instanceof Student);
        assertTrue(Util.isLoggedIn(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void unverifiedAccountConfirmsItsOtp() throws Exception {
        // These credentials are accepted, but the account goes to the OTP screen and the app does
        // not count as logged in until the code is confirmed.
        Intent next = TestSession.signIn("REG1002", "parent123");
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Util.isLoggedIn(RuntimeEnvironment.getApplication()));

        try (ActivityController<OTPActivity> c = Robolectric.buildActivity(OTPActivity.class, next).setup()) {
            OTPActivity otp = c.get();
            ((TextView) otp.findViewById(R.id.otp_field)).setText("000000".equals(session.server.lastOtp()) ? "111111" : "000000");
            otp.findViewById(R.id.otp_button).performClick();
            TestSession.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());

            ((TextView) otp.findViewById(R.id.otp_field)).setText(session.server.lastOtp());
            otp.findViewById(R.id.otp_button).performClick();
            TestSession.waitFor(otp::isFinishing);
            assertEquals(MainBottomNavActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
            assertTrue(Util.isLoggedIn(otp));
        }
    }
}
