/*
 * Lists staff in a StickyListHeaders list, grouped under department headers. getView and
 * getHeaderView hand the row data to the static bindRow and bindHeader, which StaffOnLeaveAdapter
 * also calls, so both lists share the row and header layouts. getItemId gives the staff pk, and
 * getHeaderId gives the hash of the department text.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrira.ssms.R;
import com.renrira.ssms.common.model.Staff;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Staff rows under department headers; a row's id is the staff pk. The mobile number shows only
 * when showContact is set.
 */
public class StaffListAdapter extends ArrayAdapter<Staff> implements StickyListHeadersAdapter {
    /**
     * Decides in getView whether the mobile number is passed to bindRow or replaced with null.
     */
    private final boolean showContact;

    public StaffListAdapter(Context context, List<Staff> staffs, boolean showContact) {
        super(context, R.layout.staff_list_item, staffs);
        this.showContact = showContact;
    }

    @Override
    public long getItemId(int position) {
        // The id is the server pk rather than the position, so a clicked row can be identified by
        // the staff member it shows.
        return getItem(position).getPk();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Staff staff = getItem(position);
        // A null contact makes bindRow hide the third line, so the row keeps no empty gap.
        String contact = showContact ? staff.getMobile() : null;
        return bindRow(getContext(), convertView, parent, staff.getName(), staff.getDesignation(), contact, staff.getImage());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return bindHeader(getContext(), convertView, parent, getItem(position).getDepartment());
    }

    @Override
    public long getHeaderId(int position) {
        // String.valueOf turns a null department into "null" before hashing, so a missing
        // department gives a fixed id instead of throwing. Consecutive rows with the same
        // department share an id and so sit under one header.
        return String.valueOf(getItem(position).getDepartment()).hashCode();
    }

    /**
     * A staff_list_item row: photo, name, a second line and a third that is hidden when empty.
     */
    static View bindRow(Context context, View row, ViewGroup parent, String name, String line, String extra, String image) {
        // Only a missing row is inflated; a recycled one is used as it is, and each field below is
        // set again.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.staff_list_item, parent, false);
        }
        ((TextView) row.findViewById(R.id.name)).setText(name);
        ((TextView) row.findViewById(R.id.designation)).setText(line);
        TextView extraView = row.findViewById(R.id.contact);
        extraView.setText(extra);
        // Visibility is set on every bind, because a recycled row may have been hidden for an
        // earlier empty value. For example, extra "" or null makes it GONE, and "98..." makes it
        // VISIBLE.
        extraView.setVisibility(TextUtils.isEmpty(extra) ? View.GONE : View.VISIBLE);
        // The default_staff placeholder shows while the image loads or when it is missing.
        Glide.with(context).load(image).placeholder(R.drawable.default_staff).into((ImageView) row.findViewById(R.id.image));
        return row;
    }

    /**
     * The staff_list_header layout's root must be a TextView, since the view is cast to one to set
     * the department.
     */
    static View bindHeader(Context context, View header, ViewGroup parent, String department) {
        if (header == null) {
            header = LayoutInflater.from(context).inflate(R.layout.staff_list_header, parent, false);
        }
        ((TextView) header).setText(department);
        return header;
    }
}
