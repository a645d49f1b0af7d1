/*
 * An ArrayAdapter over the lectures list that draws one row per lecture. Each row shows the
 * subject name and the attended and delivered counts joined by a slash. Row views are inflated
 * once and then reused.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.student.model.Lecture;

import java.util.ArrayList;

/**
 * One row per subject: its name and "attended/delivered".
 */
public class StudentAttendanceSummaryAdapter extends ArrayAdapter<Lecture> {
    public StudentAttendanceSummaryAdapter(Context context, ArrayList<Lecture> lectures) {
        super(context, R.layout.student_attendence_summary_item, lectures);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is offered, and does not attach the row to the
            // parent.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.student_attendence_summary_item, parent, false);
        }
        Lecture lecture = getItem(position);
        ((TextView) convertView.findViewById(R.id.lecture_name)).setText(lecture.getSubject_name());
        ((TextView) convertView.findViewById(R.id.lecture_attended)).setText(lecture.getLecture_attended() + "/" + lecture.getLecture_delivered());
        return convertView;
    }
}
