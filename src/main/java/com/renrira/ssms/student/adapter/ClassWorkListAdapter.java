/*
 * Renders each ClassWork as one list row: a row layout is inflated on every call, the subject and
 * homework text are filled in, and a round icon shows the subject's upper-cased first letter on a
 * background colour picked by row position.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.student.model.ClassWork;

public class ClassWorkListAdapter extends ArrayAdapter<ClassWork> {

    /**
     * Icon backgrounds repeat by position; with six entries, row 7 uses index 7 % 6 = 1, the green
     * one.
     */
    private int[] backgrounds = {R.drawable.text_bg_cyan, R.drawable.text_bg_green, R.drawable.text_bg_indigo,
            R.drawable.text_bg_red, R.drawable.text_bg_purple, R.drawable.text_bg_brown};

    public ClassWorkListAdapter(Context context, int resourceId, ClassWork[] homeworks) {
        super(context, resourceId, homeworks);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so each call inflates a new row.
        View rowView = inflater.inflate(R.layout.s_homework_item, parent, false);
        ClassWork classWork = getItem(position);
        TextView subjectView = (TextView) rowView.findViewById(R.id.homework_subject);
        TextView homeworkView = (TextView) rowView.findViewById(R.id.homework_assigned);
        subjectView.setText(classWork.getSubject());
        homeworkView.setText(classWork.getHomework());

        String subject = classWork.getSubject();
        TextView subjectIcon = (TextView) rowView.findViewById(R.id.subject_icon);
        // Icon text is the first character of the upper-cased subject, so "maths" shows "M".
        subjectIcon.setText(String.valueOf(subject.toUpperCase().charAt(0)));
        subjectIcon.setBackgroundResource(backgrounds[position % backgrounds.length]);
        return rowView;
    }
}
