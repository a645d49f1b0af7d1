/*
 * Wraps one ProgressDialog owned by the screen, and show and hide can be called on it again and
 * again.
 */
package com.renrira.ssms.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A screen's modal progress dialog, with an optional title.
 */
public class DialogProgressBarUtils {
    private final ProgressDialog dialog;

    public DialogProgressBarUtils(Activity activity) {
        dialog = new ProgressDialog(activity);
        // The dialog can't be cancelled, so the back key doesn't close it and only hide() does.
        dialog.setCancelable(false);
    }

    public void show() {
        show("");
    }

    public void show(String title) {
        // A null or empty title falls back to the default message, which is how the no-argument
        // show() gets it.
        dialog.setMessage(title == null || title.isEmpty() ? "Please wait..." : title);
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
