/*
 * Lists every stored account through AccountsListAdapter, marking the current one by its user_pk.
 * A tap on another row asks Util.switchUser to change accounts behind a progress dialog. Whatever
 * the outcome, the app is restarted at MainBottomNavActivity, so every screen reloads with
 * whichever account Util then holds as current.
 */
package com.renrira.ssms.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrira.ssms.MainBottomNavActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.adapters.AccountsListAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.util.CallbackListener;
import com.renrira.ssms.util.Util;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The accounts stored on the device, by school. A tap on another account makes it the current one.
 */
public class AccountsFragment extends BaseFragment {

    public static AccountsFragment newInstance() {
        return new AccountsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StickyListHeadersListView listView = (StickyListHeadersListView) inflater.inflate(R.layout.fragment_accounts, container, false);
        User current = Util.getUser(getContext());
        AccountsListAdapter adapter = new AccountsListAdapter(getContext(), Util.getUsers(getContext()), current.getUser_pk());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            User user = adapter.getItem(position);
            // A tap on the current account's row does nothing, so no switch or restart happens.
            if (user.getUser_pk() != adapter.getCurrentUserId()) {
                switchTo(user);
            }
        });
        return listView;
    }

    private void switchTo(User user) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showProgress("Switching account");
        Util.switchUser(activity, user.getUser_pk(), new CallbackListener() {
            @Override
            public void onSuccess() {
                restart();
            }

            // A failed switch also restarts, and the restart hides the progress dialog rather than
            // leaving it open on this screen.
            @Override
            public void onFailure() {
                restart();
            }

            private void restart() {
                activity.hideProgress();
                Intent intent = new Intent(activity, MainBottomNavActivity.class);
                // Clearing the task drops every screen built for the previous account, so none of
                // them keeps showing its data.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public String getTitle() {
        return "Accounts";
    }
}
