/*
 * Lists staff on leave in a StickyListHeaders list under department headers. It reuses
 * StaffListAdapter's static bindRow and bindHeader for the same row and header layouts, and fills
 * the third line with the leave status and type.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renrira.ssms.R;
import com.renrira.ssms.model.AllStaffAttendance;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Staff on leave under department headers: the kind of leave under each name.
 */
public class StaffOnLeaveAdapter extends ArrayAdapter<AllStaffAttendance> implements StickyListHeadersAdapter {

    public StaffOnLeaveAdapter(Context context, List<AllStaffAttendance> rows) {
        // getView does its own binding through bindRow, so the layout passed here is not what
        // builds the rows.
        super(context, R.layout.staff_list_item, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AllStaffAttendance row = getItem(position);
        // For example, status "Leave" with type "Casual" gives "Leave · Casual", and a null type
        // gives just "Leave". If the status is also null, the line is null and bindRow hides it.
        String leave = row.getLeave_type_name() == null ? row.getStatus() : row.getStatus() + " · " + row.getLeave_type_name();
        return StaffListAdapter.bindRow(getContext(), convertView, parent, row.getName(), row.getDesignation(), leave, row.getImage());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return StaffListAdapter.bindHeader(getContext(), convertView, parent, getItem(position).getDepartment());
    }

    @Override
    public long getHeaderId(int position) {
        // As in StaffListAdapter, a null department hashes as "null", and consecutive rows of one
        // department share a header.
        return String.valueOf(getItem(position).getDepartment()).hashCode();
    }
}
