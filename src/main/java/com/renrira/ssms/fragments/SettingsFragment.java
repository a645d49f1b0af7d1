/*
 * A tap on the logout button hands the current user's user_pk to Util.logout behind a progress
 * dialog. When it reports success, the app restarts at MainBottomNavActivity with a cleared task,
 * so it opens with whichever account Util then holds as current.
 */
package com.renrira.ssms.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrira.ssms.MainBottomNavActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.util.Util;

/**
 * Signs the current account out; another stored account, if any, becomes the current one.
 */
public class SettingsFragment extends BaseFragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_settings, container, false);
        layout.findViewById(R.id.logout_button).setOnClickListener(v -> logout());
        return layout;
    }

    private void logout() {
        BaseActivity activity = (BaseActivity) getActivity();
        User user = Util.getUser(activity);
        activity.showProgress("Signing out");
        // The progress dialog is hidden on either outcome; after a failed logout the user stays on
        // this screen.
        Util.logout(activity, user.getUser_pk(), success -> {
            activity.hideProgress();
            if (success) {
                Intent intent = new Intent(activity, MainBottomNavActivity.class);
                // Clearing the task drops the signed-out account's screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public String getTitle() {
        return "Settings";
    }
}
