package com.renrira.ssms.util;

import android.app.Activity;

/**
 * The activity in the foreground, as BaseActivity reports it.
 */
public enum AppInfo {
    INSTANCE;

    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
