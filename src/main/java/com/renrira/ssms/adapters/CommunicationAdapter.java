/*
 * Fills RecyclerView rows with communications through AbstractRecyclerViewFooterAdapter, which
 * receives the RecyclerView and the OnLoadMoreListener. The two Basic hooks are overridden to
 * create and fill the item rows. Each row shows the sender's image, name, subject, a formatted
 * date, and icons for an attachment and for a composed message. Text is black when the status is
 * "unread" and grey otherwise. Tapping a row opens CommunicationDetailActivity with the
 * communication and the three flags given to the constructor.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.renrira.ssms.CommunicationDetailActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.model.Communication;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;
import com.renrira.ssms.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommunicationAdapter extends AbstractRecyclerViewFooterAdapter<Communication> {


    /**
     * These flags are fixed for the adapter's lifetime and only forwarded as extras in onClick.
     */
    private final boolean isCommunication;
    private final boolean canSendAttachment;
    private final boolean editable;

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final CircularImageView imageView;
        private final TextView userNameView;
        private final TextView subjectView;
        private final TextView dateView;
        private final TextView attachmentView;
        private final TextView statusIconView;


        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (CircularImageView) itemView.findViewById(R.id.image);
            userNameView = (TextView) itemView.findViewById(R.id.user_name);
            subjectView = (TextView) itemView.findViewById(R.id.subject);
            dateView = (TextView) itemView.findViewById(R.id.date);
            attachmentView = (TextView) itemView.findViewById(R.id.attachment_icon);
            statusIconView = (TextView) itemView.findViewById(R.id.status_icon);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Returns NO_POSITION while the row is being removed or a layout is pending; the click
            // is ignored then.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                Communication communication = getItem(position);
                Intent intent = new Intent(context, CommunicationDetailActivity.class);
                // putExtra accepts an object only as Serializable or Parcelable, so Communication
                // must be one of them.
                intent.putExtra("communication", communication);
                intent.putExtra("isCommunication", isCommunication);
                intent.putExtra("canSendAttachment", canSendAttachment);
                intent.putExtra("editable", editable);
                context.startActivity(intent);
            }
        }
    }

    public CommunicationAdapter(Context context, RecyclerView recyclerView, List<Communication> listDataSrc, OnLoadMoreListener onLoadMoreListener, boolean isCommunication, boolean editable, boolean canSendAttachment) {
        super(context, recyclerView, listDataSrc, onLoadMoreListener);
        this.isCommunication = isCommunication;
        this.canSendAttachment = canSendAttachment;
        this.editable = editable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.communication_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = ((MyViewHolder) holder);
        Communication item = getItem(position);

        String userImage = item.getUser_image();

        Glide.with(context)
                .load(userImage)
                .placeholder(R.drawable.default_student)
                .into(viewHolder.imageView);
        viewHolder.userNameView.setText(item.getUser_name());
        viewHolder.subjectView.setText(item.getSubject());

        // getDate is taken as epoch milliseconds. The pattern gives a two-digit day, abbreviated
        // month, four-digit year and 12-hour time with an AM/PM marker, in the default locale and
        // time zone.
        Date date = new Date(item.getDate());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");

        viewHolder.dateView.setText(dateFormat.format(date));
        // Both icons are set to shown or hidden on every bind so a recycled row does not keep the
        // previous item's state.
        viewHolder.attachmentView.setVisibility(item.isHasAttachment() ? View.VISIBLE : View.GONE);
        viewHolder.statusIconView.setVisibility(item.isComposed() ? View.VISIBLE : View.GONE);

        // The match ignores case, so "Unread" and "UNREAD" both count. Every other status is drawn
        // grey, and the status must not be null.
        if (item.getStatus().equalsIgnoreCase("unread")) {
            // Both branches colour all five text views, so a recycled row never mixes colours from
            // two items.
            viewHolder.userNameView.setTextColor(Util.getColor(context, R.color.black));
            viewHolder.subjectView.setTextColor(Util.getColor(context, R.color.black));
            viewHolder.dateView.setTextColor(Util.getColor(context, R.color.black));
            viewHolder.attachmentView.setTextColor(Util.getColor(context, R.color.black));
            viewHolder.statusIconView.setTextColor(Util.getColor(context, R.color.black));
        } else {
            viewHolder.userNameView.setTextColor(Util.getColor(context, R.color.material_grey_700));
            viewHolder.subjectView.setTextColor(Util.getColor(context, R.color.material_grey_700));
            viewHolder.dateView.setTextColor(Util.getColor(context, R.color.material_grey_700));
            viewHolder.attachmentView.setTextColor(Util.getColor(context, R.color.material_grey_700));
            viewHolder.statusIconView.setTextColor(Util.getColor(context, R.color.material_grey_700));
        }
    }
}
