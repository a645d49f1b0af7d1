package com.renrira.ssms.model;

import android.app.Activity;

/**
 * What a notification type opens, with its menu (for the screen's options), icon and colour.
 */
public class NotificationMetaData {
    private final Class<? extends Activity> activity;
    private final Menu menu;
    private final int color;

    public NotificationMetaData(Class<? extends Activity> activity, Menu menu, int color) {
        this.activity = activity;
        this.menu = menu;
        this.color = color;
    }

    public Class<? extends Activity> getActivity() {
        return activity;
    }

    public Menu getMenu() {
        return menu;
    }

    public String getIcon() {
        return menu.getIcon();
    }

    public int getColor() {
        return color;
    }
}
