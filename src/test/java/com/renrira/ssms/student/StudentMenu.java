package com.renrira.ssms.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.renrira.ssms.common.model.ActionMenu;
import com.renrira.ssms.helper.MenuClickHelper;
import com.renrira.ssms.util.ContentProvider;
import com.renrira.ssms.util.Util;

import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Taps the signed-in user's home menu entry of that title as the home screen does; returns the screen it starts (null: none). */
class StudentMenu {
    static Intent open(String title) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SparseArray<ArrayList<ActionMenu>> menus = ContentProvider.getActionMenus(home);
        for (int i = 0; i < 2; i++) {
            for (ActionMenu menu : menus.get(i)) {
                if (menu.getTitle().equals(title)) {
                    new MenuClickHelper(home, Util.getUser(home)).handleMenuClick(menu);
                    return shadowOf(home).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no menu " + title);
    }
}
