/*
 * Lets a signed-in user confirm a one-time password. A handler-driven countdown from 30 keeps the
 * resend link disabled until it reaches zero, and a successful resend restarts it. Confirming
 * sends the trimmed code with the stored user's token. On success it stops the countdown, clears
 * the saved FCM token, marks the stored profile verified, updates device info and moves to the
 * main screen. mDialog is shown during each request and hidden in the callbacks.
 */
package com.renrira.ssms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.DataCallback;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.DialogProgressBarUtils;
import com.renrira.ssms.util.PreferencesUtil;
import com.renrira.ssms.util.Util;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class OTPActivity extends Activity {
    private TextView seconds;

    /**
     * Seconds left before resending is allowed; the runnable decrements before it displays, so the
     * first text shown is "in 29s".
     */
    private int count = 30;

    private Handler handler;
    private Runnable runnable;
    private TextInputLayout otpFieldLayout;
    TextInputEditText otpField;
    private DialogProgressBarUtils mDialog;
    private TextView resendLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        mDialog = new DialogProgressBarUtils(OTPActivity.this);

        Button buttonOTP = findViewById(R.id.otp_button);
        otpField = findViewById(R.id.otp_field);
        otpFieldLayout = findViewById(R.id.otp_field_layout);

        // Clears the field error as soon as the field holds text, so the "Enter OTP" message set
        // by confirm goes away while typing.
        otpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(otpField.getText())) {
                    otpFieldLayout.setError("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        resendLink = findViewById(R.id.resend_otp);
        seconds = findViewById(R.id.resend_otp_seconds);

        resendLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        resendLink.setShadowLayer(.9f, 0, 0, Color.WHITE);

        buttonOTP.setOnClickListener(view -> confirm(otpField.getText().toString().trim()));
        handler = new Handler();
        // Runs once a second: it decrements, shows the remaining seconds, and at zero stops
        // rescheduling, hides the counter and enables resend. Starting from 30, the first
        // immediate run shows 29, and zero is reached after 29 further one-second delays.
        runnable = () -> {
            seconds.setText("in " + (--count) + "s");
            if (count == 0) {
                handler.removeCallbacks(runnable);
                seconds.setVisibility(View.GONE);
                enableResendLink();
            } else {
                handler.postDelayed(runnable, 1000);
            }
        };
        handler.post(runnable);
    }

    /**
     * The click listener is attached only here, so the link ignores taps until the countdown ends.
     */
    private void enableResendLink() {
        resendLink.setTextColor(Color.BLUE);
        resendLink.setEnabled(true);
        resendLink.setClickable(true);
        resendLink.setOnClickListener(v -> resendOTP());
    }

    /**
     * Greys out and disables the link, shows the counter again and restarts from 30; count must be
     * reset before posting because the runnable decrements first.
     */
    private void resetHandler() {
        resendLink.setTextColor(ContextCompat.getColor(this, R.color.gray_85_percent));
        resendLink.setEnabled(false);
        resendLink.setClickable(false);
        seconds.setVisibility(View.VISIBLE);
        count = 30;
        handler.post(runnable);
    }

    /**
     * Requests a new code for the stored user's token. onResponse is overridden for this call. A
     * successful HTTP response whose body has error true and code 101 shows a retry toast and
     * hides the progress. Other error bodies go to failure, and everything else goes to success,
     * which restarts the countdown. Non-2xx responses toast the message, the code and the error
     * body, then call failure.
     */
    private void resendOTP() {
        User user = Util.getUser(getBaseContext());
        showProgress(true);

        Call<JsonObject> call = ServiceLoader.createService(AppService.class).resendOtp("mobile", user.getToken());
        call.enqueue(new DataCallback<JsonObject>(this, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                showProgress(false);
                resetHandler();

                Toast.makeText(OTPActivity.this, "You will receive OTP shortly", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                showProgress(false);
                Toast.makeText(OTPActivity.this, "Failure..\ntry again", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    JsonObject resultObject = response.body();
                    JsonElement errorParam = resultObject.get("error");

                    if (errorParam != null && errorParam.getAsBoolean()) {

                        JsonElement errorCodeParam = resultObject.get("code");
                        if (errorCodeParam != null && errorCodeParam.getAsInt() == 101) {
                            Toast.makeText(OTPActivity.this, "Something's wrong\nTry again", Toast.LENGTH_LONG).show();
                            clearLoader();
                        } else {
                            failure(response);
                        }

                    } else {
                        success(response);
                    }

                } else {
                    Toast.makeText(OTPActivity.this, "Message:" + response.message(), Toast.LENGTH_LONG).show();
                    Toast.makeText(OTPActivity.this, "ErrorCode:" + response.code(), Toast.LENGTH_LONG).show();
                    try {
                        Toast.makeText(OTPActivity.this, "Body:" + response.errorBody().string(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    failure(response);
                }
            }

            @Override
            protected void failure(Throwable t) {
                showProgress(false);
            }

            @Override
            public void clearLoader() {
                showProgress(false);
            }
        });
    }

    /**
     * An empty code only sets the field error and sends nothing; otherwise the code and the stored
     * user's token go to verifyOTP.
     */
    private void confirm(String otp) {
        if (TextUtils.isEmpty(otp)) {
            otpFieldLayout.setError("Enter OTP");
        } else {
            showProgress(true);

            User user = Util.getUser(getBaseContext());
            Call<JsonObject> call = ServiceLoader.createService(AppService.class).verifyOTP("mobile", user.getToken(), otp);

            showProgress(true);
            call.enqueue(new DataCallback<JsonObject>(getBaseContext(), false) {
                @Override
                protected void success(Response<JsonObject> response) {
                    showProgress(false);
                    handler.removeCallbacks(runnable);

                    PreferencesUtil.writeString(getBaseContext(), "FCM_TOKEN", null);
                    // The profile is changed through the JSON from getCurrentUser and saved back
                    // with updateUserProfile, the same pattern the main screen uses for alerts.
                    JsonObject user = Util.getCurrentUser(getBaseContext());
                    user.addProperty("verified", true);
                    Util.updateUserProfile(getBaseContext(), user, false);
                    Util.updateDeviceInfo(OTPActivity.this);
                    startActivity(new Intent(OTPActivity.this, MainBottomNavActivity.class));
                    finish();
                }

                @Override
                protected void failure(Response<JsonObject> response) {
                    showProgress(false);
                    JsonObject jsonObject = response.body();
                    // A failure body is expected to carry a "message" string, which is shown to
                    // the user.
                    Toast.makeText(OTPActivity.this, jsonObject.get("message").getAsString(), Toast.LENGTH_LONG).show();
                }

                @Override
                protected void failure(Throwable t) {
                    showProgress(false);
                }

                @Override
                public void clearLoader() {
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Does nothing when mDialog is null; onCreate sets it before any request can start.
     */
    private void showProgress(boolean show) {
        if (mDialog != null) {
            if (show)
                mDialog.show();
            else
                mDialog.hide();
        }
    }
}
