package com.renrira.ssms.adapters;

import android.content.Context;

import com.renrira.ssms.common.model.Staff;

import java.util.List;

/**
 * The staff rows of the attendance pickers: no contact line.
 */
public class StaffListForAttendanceAdapter extends StaffListAdapter {

    public StaffListForAttendanceAdapter(Context context, List<Staff> staffs) {
        super(context, staffs, false);
    }
}
