/*
 * Opens the link kept under the FACEBOOK menu identifier in this activity, through
 * WebsiteActivity's open helper.
 */
package com.renrira.ssms;

import android.content.Context;

import com.renrira.ssms.util.Constants;

/**
 * The school's Facebook page.
 */
public class FacebookActivity extends WebsiteActivity {

    public static void openFacebookLink(Context context) {
        open(context, Constants.MenuIdentifier.FACEBOOK, FacebookActivity.class);
    }
}
