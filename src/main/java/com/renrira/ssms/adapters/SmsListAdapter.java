/*
 * Shows sent SMS as a paged RecyclerView list. The footer base class holds the items and the
 * load-more listener. This class inflates an sms_items row and binds its four text views.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.R;
import com.renrira.ssms.model.SmsList;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;

import java.util.List;

/**
 * Paged list of sent SMS, in the inbox's row: recipients, text, date and number count.
 */
public class SmsListAdapter extends AbstractRecyclerViewFooterAdapter<SmsList> {

    public SmsListAdapter(Context context, RecyclerView recyclerView, List<SmsList> items, OnLoadMoreListener onLoadMoreListener) {
        super(context, recyclerView, items, onLoadMoreListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. It caches no
        // views, so onBindBasicItemView looks each one up again on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_items, parent, false)) {
        };
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        // The count is turned into a String before setText, because TextView.setText(int) would
        // treat a plain int, such as 12, as a string resource id.
        SmsList sms = getItem(position);
        ((TextView) holder.itemView.findViewById(R.id.icon)).setText(String.valueOf(sms.getCount()));
        ((TextView) holder.itemView.findViewById(R.id.sender)).setText(sms.getRecipients());
        ((TextView) holder.itemView.findViewById(R.id.message)).setText(sms.getMessage());
        ((TextView) holder.itemView.findViewById(R.id.date)).setText(sms.getDate());
    }
}
