/*
 * Shows one notification in an alert dialog. The constructor inflates the layout once. The chained
 * setters fill its title, message and picture in place, and show() wraps that same view in an
 * AlertDialog with an OK button and the stored dismiss listener. show(ZNotification) fills all
 * three parts from a notification and then shows it, so the setters must run before show().
 */
package com.renrira.ssms.views;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.renrira.ssms.R;
import com.renrira.ssms.model.ZNotification;

/**
 * A notification whole: its title, picture and message.
 */
public class NotificationInfoDialog {
    private final Context context;
    private final View view;
    private DialogInterface.OnDismissListener onDismissListener;

    public NotificationInfoDialog(Context context) {
        this.context = context;
        // Inflated with no parent because AlertDialog.Builder.setView attaches it when the dialog
        // is built.
        view = LayoutInflater.from(context).inflate(R.layout.notification_info_dialog, null);
    }

    public NotificationInfoDialog setTitle(String title) {
        ((TextView) view.findViewById(R.id.notification_title)).setText(title);
        return this;
    }

    public NotificationInfoDialog setMessage(String message) {
        ((TextView) view.findViewById(R.id.notification_description)).setText(message);
        return this;
    }

    public NotificationInfoDialog setAttachment(String imageUrl) {
        ImageView attachment = view.findViewById(R.id.notification_attachment);
        // A null or empty URL hides the picture so it takes no space; Glide is asked to load only
        // when there is a URL.
        attachment.setVisibility(TextUtils.isEmpty(imageUrl) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(context).load(imageUrl).into(attachment);
        }
        return this;
    }

    public NotificationInfoDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton("OK", null)
                .setOnDismissListener(onDismissListener)
                .show();
    }

    public void show(ZNotification notification) {
        setTitle(notification.getTitle()).setAttachment(notification.getImage()).setMessage(notification.getBody()).show();
    }
}
