package com.renrira.ssms.Interfaces;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.renrira.ssms.fragments.NotificationListFragment;

/**
 * Notification listener service. Each posted notification is only passed to the base
 * implementation.
 */
public class NotificationListner extends NotificationListenerService {

    private NotificationListFragment.OnNotificationListFragmentInteractionListener mListenr;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);


    }

    public void  setmListenr(NotificationListFragment.OnNotificationListFragmentInteractionListener setListner){
        this.mListenr=setListner;
    }
}
