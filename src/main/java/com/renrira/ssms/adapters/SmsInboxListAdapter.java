/*
 * Lists SMS messages in a footer-capable scrolling list, showing sender, date, body and a
 * one-letter avatar taken from the sender's name. Each holder registers itself as its row's click
 * listener. A click looks up the message at the holder's current adapter position and opens the
 * detail screen, passing the message pk as the "sms_pk" extra. Items and context come from the
 * base adapter.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.R;
import com.renrira.ssms.SMSInboxDetailActivity;
import com.renrira.ssms.model.SmsInbox;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;

import java.util.List;

public class SmsInboxListAdapter extends AbstractRecyclerViewFooterAdapter<SmsInbox> {

    public SmsInboxListAdapter(Context context, RecyclerView recyclerView, List<SmsInbox> items, OnLoadMoreListener onLoadMoreListener) {
        super(context, recyclerView, items, onLoadMoreListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_items, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {

        MyViewHolder holder = (MyViewHolder) viewHolder;
        SmsInbox inboxData = getItem(position);

        // String.valueOf turns a null field into the text "null" instead of throwing.
        holder.dateView.setText(String.valueOf(inboxData.getDate()));
        holder.nameView.setText(String.valueOf(inboxData.getName()));
        holder.messageView.setText(String.valueOf(inboxData.getBody()));

        // Get FirstLetter of the UserName
        if (inboxData.getName() != null && !inboxData.getName().isEmpty()) {
            holder.iconView.setText(String.valueOf(inboxData.getName().toUpperCase().charAt(0)));
        } else {
            holder.iconView.setText("");
        }
    }


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView iconView, nameView, messageView, dateView;

        public MyViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            iconView = (TextView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.sender);
            messageView = (TextView) itemView.findViewById(R.id.message);
            dateView = (TextView) itemView.findViewById(R.id.date);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the row is being removed or the data changed and has not been laid
            // out again. Reading an item then could fetch the wrong message or go out of range.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            SmsInbox sms = getItem(position);
            Intent intent = new Intent(context, SMSInboxDetailActivity.class);
            intent.putExtra("sms_pk", sms.getPk());
            context.startActivity(intent);
        }
    }
}
