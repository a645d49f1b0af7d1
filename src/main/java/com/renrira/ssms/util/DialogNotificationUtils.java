/*
 * Shows a list of notifications as dialogs, one at a time. showDialog starts at index 0, and each
 * dialog's dismiss listener calls showFrom with the next index, so a dialog appears only after the
 * previous one has been closed.
 */
package com.renrira.ssms.util;

import android.app.Activity;

import com.renrira.ssms.model.Notification;
import com.renrira.ssms.views.NotificationInfoDialog;

import java.util.ArrayList;

/**
 * Shows one-time alerts and greetings, one after another.
 */
public class DialogNotificationUtils {
    private final Activity activity;

    public DialogNotificationUtils(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(ArrayList<Notification> notifications) {
        showFrom(notifications, 0);
    }

    private void showFrom(ArrayList<Notification> notifications, int index) {
        // Ends the chain once the list is used up, so an empty list shows nothing. It also ends
        // the chain when the activity is finishing, so no dialog opens on a screen that is
        // closing.
        if (index >= notifications.size() || activity.isFinishing()) {
            return;
        }
        Notification notification = notifications.get(index);
        new NotificationInfoDialog(activity)
                .setTitle(notification.getTitle())
                .setAttachment(notification.getImage())
                .setMessage(notification.getMessage())
                .setOnDismissListener(dialog -> showFrom(notifications, index + 1))
                .show();
    }
}
