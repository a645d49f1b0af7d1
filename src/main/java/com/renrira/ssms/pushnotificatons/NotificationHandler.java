package com.renrira.ssms.pushnotificatons;

import android.content.Context;
import android.content.Intent;

import com.renrira.ssms.model.NotificationMetaData;
import com.renrira.ssms.util.ContentProvider;

/**
 * Opens the screen of a pushed notification's type. Push delivery itself is not part of the app
 * here: a payload arrives as MainBottomNavActivity's "data" extra.
 */
public class NotificationHandler {

    /**
     * The intent for the type's screen, or null when the type has none.
     */
    public static Intent getNewIntent(Context context, String type) {
        NotificationMetaData metaData = ContentProvider.getNotificationMetaData(context, type);
        if (metaData == null) {
            return null;
        }
        Intent intent = new Intent(context, metaData.getActivity());
        intent.putExtra("menu_name", metaData.getMenu().getName());
        if (metaData.getMenu().getOptions() != null) {
            intent.putExtra("options", metaData.getMenu().getOptions().toString());
        }
        return intent;
    }
}
