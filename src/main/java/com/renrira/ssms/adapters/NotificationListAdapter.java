/*
 * Binds notifications into a RecyclerView through the footer adapter base, styling each row by
 * read state and by display metadata looked up for the notification type. Tapping a row marks it
 * read. It then opens the activity that the metadata names, passing any menu options. When no
 * metadata exists, it instead shows the notification in a dialog and updates the user's status for
 * that type. A more button appears only when the description is cut off, and it opens the same
 * dialog.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.renrira.ssms.R;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.Menu;
import com.renrira.ssms.model.NotificationMetaData;
import com.renrira.ssms.model.ZNotification;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;
import com.renrira.ssms.util.ContentProvider;
import com.renrira.ssms.util.Util;
import com.renrira.ssms.views.NotificationInfoDialog;

import java.util.List;

public class NotificationListAdapter extends AbstractRecyclerViewFooterAdapter<ZNotification> {

    /**
     * May be null, in which case the status update after the dialog is skipped.
     */
    private User user;

    public NotificationListAdapter(Context context, RecyclerView recyclerView, List<ZNotification> dataSet, OnLoadMoreListener onLoadMoreListener, User user) {
        super(context, recyclerView, dataSet, onLoadMoreListener);
        this.user = user;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mNotificationIcon;
        private TextView mTitle;
        private TextView mDescription;
        private TextView mTimestamp;
        private ImageView mAttachment;
        private View mView;
        private MaterialButton moreButton;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            mView = view;
            mNotificationIcon = (TextView) view.findViewById(R.id.notification_icon);
            mTitle = (TextView) view.findViewById(R.id.notification_title);
            mDescription = (TextView) view.findViewById(R.id.notification_description);
            mTimestamp = (TextView) view.findViewById(R.id.timestamp);
            mAttachment = (ImageView) view.findViewById(R.id.notification_attachment);
            moreButton = (MaterialButton) view.findViewById(R.id.more_button);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // NO_POSITION means the row is no longer bound to an item, for example during removal,
            // so the click is ignored.
            if(pos == RecyclerView.NO_POSITION) {
                return;
            }
            ZNotification notification = getItem(pos);
            // Marking the item read and notifying the change makes the rebind paint it white. The
            // direct background set below shows the change at once.
            notification.setRead(true);
            getDataSet().set(pos, notification);
            notifyItemChanged(pos);
            NotificationMetaData metaData = ContentProvider.getNotificationMetaData(context, notification.getType());
            view.setBackgroundColor(Color.WHITE);
            if(metaData != null) {
                Intent intent = new Intent(context, metaData.getActivity());
                Menu menu = metaData.getMenu();
                // Options are passed in their string form, and only when both the menu and its
                // options exist.
                if(menu != null && menu.getOptions() != null) {
                    intent.putExtra("options", menu.getOptions().toString());
                }
                context.startActivity(intent);
            } else {
                NotificationInfoDialog infoDialog = new NotificationInfoDialog(context);
                infoDialog.show(notification);
                if(user != null) {
                    user.updateNotificationStatus(context, notification.getType());
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder rHolder, int position) {
        ViewHolder holder = (ViewHolder) rHolder;
        ZNotification notification = getItem(position);
        NotificationMetaData metaData = ContentProvider.getNotificationMetaData(context, notification.getType());
        // Hidden first on every bind, so a recycled row does not keep a previous item's more
        // button.
        holder.moreButton.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(notification.getImage())) {
            holder.mAttachment.setVisibility(View.VISIBLE);
            // Loads the notification image when one is given. Otherwise the attachment view is
            // hidden so a recycled row shows no old image.
            Glide.with(context).load(notification.getImage()).into(holder.mAttachment);
        } else {
            holder.mAttachment.setVisibility(View.GONE);
        }
        if (notification.isRead()) {
            holder.mView.setBackgroundColor(Color.WHITE);
        } else {
            holder.mView.setBackgroundColor(ContextCompat.getColor(context, R.color.material_blue_50));
        }
        holder.mTitle.setText(notification.getTitle());
        holder.mDescription.setText(notification.getBody());
        holder.moreButton.setOnClickListener(view -> {
            NotificationInfoDialog infoDialog = new NotificationInfoDialog(context);
            infoDialog.show(notification);
        });
        // Ellipsis is only known after layout, so the check is posted to the view's queue and
        // shows the more button if the text was cut.
        holder.mDescription.post(() -> {
            if(Util.isTextViewEllipsized(holder.mDescription)) {
                holder.moreButton.setVisibility(View.VISIBLE);
            }
        });
        // The timestamp is shown as a span relative to the current time.
        holder.mTimestamp.setText(Util.getTimeSpanString(notification.getTimestamp(), System.currentTimeMillis()));
        if(metaData != null) {
            holder.mNotificationIcon.setText(metaData.getIcon());
            // MULTIPLY tints the icon's background drawable with the type's colour. Unknown types
            // get a white tint and no icon text.
            holder.mNotificationIcon.getBackground().setColorFilter(
                    ContextCompat.getColor(context, metaData.getColor()),
                    PorterDuff.Mode.MULTIPLY);
        } else {
            holder.mNotificationIcon.setText("");
            holder.mNotificationIcon.getBackground().setColorFilter(
                    Color.WHITE,
                    PorterDuff.Mode.MULTIPLY);
        }
        holder.mNotificationIcon.setTextColor(Color.WHITE);
    }

}
