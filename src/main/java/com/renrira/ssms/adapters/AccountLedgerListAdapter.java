/*
 * ArrayAdapter of accounts in the one-line list layout, with a sticky header per group.
 * getHeaderId hashes the group name, so neighbouring accounts of the same group share a header.
 * The list must be ordered by group, or one group splits into several headers.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.model.Account;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Account names under sticky headers of their group; the server sends them ordered by group.
 */
public class AccountLedgerListAdapter extends ArrayAdapter<Account> implements StickyListHeadersAdapter {

    public AccountLedgerListAdapter(Context context, ArrayList<Account> accounts) {
        super(context, android.R.layout.simple_list_item_1, accounts);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_group_header, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getGroup());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every account needs a non-null group, since its hashCode is taken here.
        return getItem(position).getGroup().hashCode();
    }
}
