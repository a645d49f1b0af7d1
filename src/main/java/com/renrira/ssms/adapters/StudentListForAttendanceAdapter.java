package com.renrira.ssms.adapters;

import android.content.Context;

import com.renrira.ssms.model.Student;

import java.util.List;

/**
 * Students to pick for their attendance: name and class, no contact.
 */
public class StudentListForAttendanceAdapter extends StudentListAdapter {
    public StudentListForAttendanceAdapter(Context context, List<Student> items) {
        super(context, items, false, false);
    }
}
