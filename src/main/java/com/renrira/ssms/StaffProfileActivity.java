/*
 * Fetches one staff member's profile from the server and fills the detail layout with it. onCreate
 * sends the request with the signed-in user's token and the pk from the intent, and shows a
 * progress indicator that the success callback and both failure callbacks hide. On success the
 * Staff goes to showProfile. showProfile sets the text fields and the photo, then shows or hides
 * the contact, credential and leave sections by the intent's boolean flags, and adds one text row
 * per leave day.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Staff;
import com.renrira.ssms.model.Attendance;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * One staff member's profile from the server (extra "staff_pk"). Contact, credentials and leave
 * history show as the extras "show_contact", "show_credential" and "show_leave_history" say.
 */
public class StaffProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_profile_detail);
        setupGenericToolbar("Staff Profile");
        showProgress(true);
        AppService service = ServiceLoader.createService(AppService.class);
        // When the "staff_pk" extra is missing, the request is sent with -1.
        service.staffProfile("mobile", Util.getUser(this).getToken(), getIntent().getLongExtra("staff_pk", -1))
                .enqueue(new CallbackHandler<Staff>(this, true, Staff.class) {
                    @Override
                    protected void success(Staff staff) {
                        showProgress(false);
                        showProfile(staff);
                    }

                    @Override
                    protected void failure(Response<ResponseBody> response) {
                        showProgress(false);
                    }

                    @Override
                    protected void failure(Throwable throwable) {
                        showProgress(false);
                    }
                });
    }

    /**
     * Every section's text is filled even when its section is hidden; the flags only change
     * visibility.
     */
    private void showProfile(Staff staff) {
        setText(R.id.name, staff.getName());
        setText(R.id.designation, staff.getDesignation());
        setText(R.id.code, staff.getCode());
        setText(R.id.department, staff.getDepartment());
        setText(R.id.dob, staff.getDob());
        Glide.with(this).load(staff.getImage()).placeholder(R.drawable.default_staff)
                .into((ImageView) findViewById(R.id.profile_image));
        Intent intent = getIntent();
        show(R.id.contact_view, intent.getBooleanExtra("show_contact", false));
        setText(R.id.mobile, staff.getMobile());
        setText(R.id.email, staff.getEmail());
        // The credentials show only when the caller asks for them and the server sent a user name.
        show(R.id.credential_view, intent.getBooleanExtra("show_credential", false) && staff.getUser_name() != null);
        setText(R.id.user_name, staff.getUser_name());
        setText(R.id.password, staff.getPassword());
        show(R.id.leave_history_view, intent.getBooleanExtra("show_leave_history", false));
        LinearLayout leaves = findViewById(R.id.leaves);
        // A null leaves array is treated as empty, so the loop adds nothing and the "No leave
        // taken" row is added below instead.
        Attendance[] days = staff.getLeaves() == null ? new Attendance[0] : staff.getLeaves();
        for (Attendance day : days) {
            TextView row = new TextView(this);
            String date = Util.formatDate(Util.convertToDate(day.getDate()), "dd MMM yyyy");
            // Each row is the formatted date, a colon and the status, then the leave type name in
            // brackets only when the server sent one.
            row.setText(date + ": " + day.getStatus() + (day.getLeave_type_name() == null ? "" : " (" + day.getLeave_type_name() + ")"));
            leaves.addView(row);
        }
        if (days.length == 0) {
            TextView none = new TextView(this);
            none.setText("No leave taken");
            leaves.addView(none);
        }
    }

    /**
     * The view under the id must be a TextView, or the cast throws.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * GONE also frees the section's space in the layout, so the sections below move up.
     */
    private void show(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
