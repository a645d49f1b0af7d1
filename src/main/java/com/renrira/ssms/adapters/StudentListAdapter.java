/*
 * Shows students in a StickyListHeaders list under a header per class name. getView builds the
 * row: the name, one detail line, an optional mobile line and a Glide photo. getHeaderView and
 * getHeaderId group rows by getClassName. Two constructor flags, fixed for the adapter's life,
 * choose the detail line and whether the mobile is shown.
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
import com.renrira.ssms.model.Student;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Students under sticky class headers. A row shows the name, then the father's name (showFatherName)
 * or the class, and the mobile number when showContact. The row id is the student's pk.
 */
public class StudentListAdapter extends ArrayAdapter<Student> implements StickyListHeadersAdapter {
    /**
     * The same list given to ArrayAdapter, which keeps that reference, so getItems reflects items
     * added or removed through the adapter.
     */
    private final List<Student> items;
    private final boolean showContact;
    private final boolean showFatherName;

    public StudentListAdapter(Context context, List<Student> items, boolean showContact, boolean showFatherName) {
        super(context, R.layout.student_list_item, items);
        this.items = items;
        this.showContact = showContact;
        this.showFatherName = showFatherName;
    }

    public List<Student> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        // The pk is returned as the row id, so a click gives the student's id instead of the
        // position.
        return getItem(position).getPk();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.student_list_item, parent, false);
        }
        Student student = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(student.getName());
        // For example, with showFatherName and a father_name of "Ram", the line reads "Father:
        // Ram". An empty or null father_name falls back to the class name.
        String detail = showFatherName && !TextUtils.isEmpty(student.getFather_name())
                ? "Father: " + student.getFather_name() : student.getClassName();
        ((TextView) convertView.findViewById(R.id.detail)).setText(detail);
        TextView mobile = convertView.findViewById(R.id.mobile);
        // The text is set even when the view is hidden, so a later VISIBLE never shows a number
        // left from another student.
        mobile.setText(student.getMobile());
        // Both branches are set on every bind, because a recycled row may keep the visibility of
        // the student it showed before.
        mobile.setVisibility(showContact && !TextUtils.isEmpty(student.getMobile()) ? View.VISIBLE : View.GONE);
        // The default_student placeholder shows while loading or when there is no image.
        Glide.with(getContext()).load(student.getImage()).placeholder(R.drawable.default_student)
                .into((ImageView) convertView.findViewById(R.id.image));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // The background is set only on inflation; a recycled header keeps it, so only the
            // text is rebound.
            convertView.setBackgroundResource(R.color.color_primary_50_percent);
        }
        ((TextView) convertView).setText(getItem(position).getClassName());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String className = getItem(position).getClassName();
        // A null class name maps to 0, so all rows without a class group under one header instead
        // of throwing.
        return className == null ? 0 : className.hashCode();
    }
}
