/*
 * Checks that user name and password are filled in, then posts them to the login call with a
 * progress dialog showing. On success the returned JSON profile is stored through Util. The
 * "verified" flag in that profile then picks the next screen, which starts as a fresh task. On the
 * first launch, before any of this, a default base URL from resources is stored and the service
 * loader is recreated.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.renrira.ssms.extended.DataCallback;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.DialogProgressBarUtils;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

/**
 * Signs a user in with user name and password. The profile that the server returns is stored as a
 * further account and made the current one; an unverified one goes on to the OTP screen.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * The layouts show the per-field errors and the edit texts hold the typed values.
     */
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText usernameField;
    private TextInputEditText passwordField;
    private DialogProgressBarUtils progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The default URL is stored only when none exists, so an already stored base URL is kept.
        // ServiceLoader.recreate runs after setBaseUrl, never before it.
        if (Util.getBaseUrl() == null) {
            Util.setBaseUrl(getString(R.string.base_url));
            ServiceLoader.recreate();
        }
        progress = new DialogProgressBarUtils(this);
        usernameLayout = findViewById(R.id.username_layout);
        passwordLayout = findViewById(R.id.password_layout);
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        Button signIn = findViewById(R.id.sign_in_button);
        // The user name is trimmed but the password is sent as typed, spaces included.
        signIn.setOnClickListener(view -> signIn(usernameField.getText().toString().trim(),
                passwordField.getText().toString()));
    }

    private void signIn(String username, String password) {
        // Both errors are set before the early return, so two empty fields show two messages. A
        // filled field gets null, which clears an error left from an earlier try.
        usernameLayout.setError(TextUtils.isEmpty(username) ? "Enter user name" : null);
        passwordLayout.setError(TextUtils.isEmpty(password) ? "Enter password" : null);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }
        // Each of the three callback branches hides this dialog again.
        progress.show("Signing in");
        AppService service = ServiceLoader.createService(AppService.class);
        service.login("mobile", username, password).enqueue(new DataCallback<JsonObject>(this, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                progress.hide();
                JsonObject profile = response.body();
                // The profile is stored before the next activity starts, while this activity is
                // still alive.
                Util.updateUserProfile(LoginActivity.this, profile, true);
                // A profile without "verified" counts as unverified and goes to OTPActivity.
                boolean verified = profile.has("verified") && profile.get("verified").getAsBoolean();
                Intent intent = new Intent(LoginActivity.this, verified ? MainBottomNavActivity.class : OTPActivity.class);
                // NEW_TASK with CLEAR_TASK drops the back stack, so Back from the next screen
                // cannot return to the login form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            // Both failure branches only hide the dialog, and the fields keep their text for
            // another try.
            @Override
            protected void failure(Response<JsonObject> response) {
                progress.hide();
            }

            @Override
            protected void failure(Throwable throwable) {
                progress.hide();
            }
        });
    }
}
