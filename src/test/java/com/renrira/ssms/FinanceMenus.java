package com.renrira.ssms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renrira.ssms.common.model.ActionMenu;
import com.renrira.ssms.helper.MenuClickHelper;
import com.renrira.ssms.util.ContentProvider;
import com.renrira.ssms.util.Util;

import org.robolectric.Robolectric;

/** Test helper of the fee and finance tests: the screen that the signed-in user's menu entry opens, as the home screen's grid does. */
public class FinanceMenus {
    public static Intent open(String title) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (ActionMenu menu : ContentProvider.getActionMenus(host).get(1)) {
            if (title.equals(menu.getTitle())) {
                new MenuClickHelper(host, Util.getUser(host)).handleMenuClick(menu);
            }
        }
        Intent next = shadowOf(host).getNextStartedActivity();
        shadowOf(host).clearNextStartedActivities();
        return next;
    }
}
