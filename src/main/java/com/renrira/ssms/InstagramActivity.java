/*
 * Opens the link kept under the INSTAGRAM menu identifier in this activity, through
 * WebsiteActivity's open helper.
 */
package com.renrira.ssms;

import android.content.Context;

import com.renrira.ssms.util.Constants;

/**
 * The school's Instagram page.
 */
public class InstagramActivity extends WebsiteActivity {

    public static void openLink(Context context) {
        open(context, Constants.MenuIdentifier.INSTAGRAM, InstagramActivity.class);
    }
}
