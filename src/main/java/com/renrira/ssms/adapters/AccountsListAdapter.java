/*
 * Shows user accounts in a sticky-header list grouped by school. getHeaderId and getHeaderView
 * build a header with the school name and logo. getView fills each user row with a name, a photo
 * and a subtitle built from the user's type (Student or Staff). currentUserId decides which row is
 * the signed-in account, marked by an accessory view; every other row gets a logout button.
 * Pressing logout runs Util.logout and removes the row when the callback reports success.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.renrira.ssms.R;
import com.renrira.ssms.common.model.Staff;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.util.Util;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AccountsListAdapter extends ArrayAdapter<User> implements StickyListHeadersAdapter {
    /**
     * Compared with each item's getUser_pk in getView. The setter triggers no redraw, so a new
     * value shows only as rows are next bound.
     */
    private long currentUserId;



    public long getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(long currentUserId) {
        this.currentUserId = currentUserId;
    }


    public AccountsListAdapter(Context context, List<User> objects, long currentUserId) {
        // The header layout id passed to the base class is never used for rows, because getView
        // inflates its own layout.
        super(context, R.layout.accounts_list_image_header, objects);
        this.currentUserId = currentUserId;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.accounts_list_image_header, parent, false);
            holder = new HeaderViewHolder();
            holder.mHeaderTitle = (TextView) convertView.findViewById(R.id.headerTitle);
            holder.mHeaderImageView = (ImageView) convertView.findViewById(R.id.headerImage);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        final User item = getItem(position);
        holder.mHeaderTitle.setText(item.getSchool().getName());

        // The Glide load runs only when the school has a non-empty logo string.
        if (!TextUtils.isEmpty(item.getSchool().getLogo())) {
            Glide.with(parent.getContext()).load(item.getSchool().getLogo()).into(holder.mHeaderImageView);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // headers are grouped by school name
        return getItem(position).getSchool().getName().hashCode();
    }

    /**
     * Holds the views found once for each inflated row; it is stored as the row's tag so that
     * recycled rows skip findViewById.
     */
    static class ViewHolder {

        private View mView;
        private TextView mTitle;
        private TextView mSubtitle;
        private CircularImageView mImageView;
        private TextView mAccessory;
        private TextView mLogout;
        ProgressBar mProgressBar;

        private ViewHolder() {
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.accounts_tab_list_item, parent, false);
            holder = new ViewHolder();
            holder.mView = convertView;
            holder.mTitle = (TextView) convertView.findViewById(R.id.textLabel);
            holder.mSubtitle = (TextView) convertView.findViewById(R.id.detailTextLabel);
            holder.mImageView = (CircularImageView) convertView.findViewById(R.id.imageView);
            holder.mAccessory = (TextView) convertView.findViewById(R.id.accessory);
            holder.mLogout = (TextView) convertView.findViewById(R.id.logout);
            holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind so a recycled row never shows the spinner left over from another
        // row's logout.
        holder.mProgressBar.setVisibility(View.GONE);
        final User item = getItem(position);
        holder.mTitle.setText(item.getName());
        // For a student in class "5", section "A", registration "123", the subtitle is "5-A
        // (123)". Any item that is not a Student is cast to Staff, so every item must be one of
        // these two types.
        if (item instanceof Student) {
            holder.mSubtitle.setText(String.format("%s (%s)", ((Student) item).getClass_name() + "-" + ((Student) item).getSection_name(), ((Student) item).getRegisteration_no()));
        } else {
            holder.mSubtitle.setText(String.format("%s (%s)", ((Staff) item).getDesignation(), ((Staff) item).getCode()));
        }

        Glide.with(parent.getContext())
                .load(item.getImage())
                .placeholder(R.drawable.user_circle)
                .into(holder.mImageView);

        // The current account gets the accessory and no logout. The click listener is cleared so a
        // recycled view cannot log out a user it showed before.
        if (currentUserId == item.getUser_pk()) {
            holder.mAccessory.setVisibility(View.VISIBLE);
            holder.mLogout.setVisibility(View.GONE);
            holder.mLogout.setOnClickListener(null);
        } else {
            holder.mAccessory.setVisibility(View.GONE);
            holder.mLogout.setVisibility(View.VISIBLE);
            holder.mLogout.setOnClickListener(v -> {
                holder.mProgressBar.setVisibility(View.VISIBLE);
                // The callback hides the spinner. On success, ArrayAdapter.remove drops the user
                // from the list and refreshes the view.
                Util.logout(parent.getContext(), item.getUser_pk(), new Util.OnLogoutListener() {
                    @Override
                    public void onPostExecute(boolean success) {
                        holder.mProgressBar.setVisibility(View.GONE);
                        if (success) {
                            remove(item);
                        }

                    }
                });
            });
        }
        return convertView;
    }

    private static class HeaderViewHolder {
        TextView mHeaderTitle;
        ImageView mHeaderImageView;
    }


}
