/*
 * Receives status-bar notifications posted by the system, as a NotificationListenerService. The
 * posted callback only defers to the base class, and setListener stores a fragment interaction
 * listener in mListener.
 */
package com.renrira.ssms.Interfaces;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.renrira.ssms.fragments.NotificationListFragment;

public class NotificationListner extends NotificationListenerService {

    private NotificationListFragment.OnNotificationListFragmentInteractionListener mListener;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);


    }

    public void  setListener(NotificationListFragment.OnNotificationListFragmentInteractionListener listener){
        this.mListener=listener;
    }
}
