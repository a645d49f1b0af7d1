/*
 * Reads the stored user as a Staff and fills the name, designation, code, department and birth
 * date fields, then loads the picture with Glide.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Staff;
import com.renrira.ssms.util.Util;

/**
 * A staff member's own profile, from the stored profile.
 */
public class MyProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_profile);
        setupGenericToolbar("My Profile");
        // The cast requires the stored user to be a Staff. Any other User subtype fails here.
        Staff staff = (Staff) Util.getUser(this);
        // With no stored user the layout stays as inflated, with its default texts.
        if (staff == null) {
            return;
        }
        ((TextView) findViewById(R.id.name)).setText(staff.getName());
        ((TextView) findViewById(R.id.designation)).setText(staff.getDesignation());
        ((TextView) findViewById(R.id.code)).setText(staff.getCode());
        ((TextView) findViewById(R.id.department)).setText(staff.getDepartment());
        ((TextView) findViewById(R.id.dob)).setText(staff.getDob());
        // The user_circle drawable shows while the image is loading.
        Glide.with(this).load(staff.getImage()).placeholder(R.drawable.user_circle)
                .into((ImageView) findViewById(R.id.profile_image));
    }
}
