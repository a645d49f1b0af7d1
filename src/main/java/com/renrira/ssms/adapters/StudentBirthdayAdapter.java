/*
 * Shows a grid or list cell for each student birthday, with the name, an optional description and
 * a photo. The photo is loaded by Glide, which shows a default student image until the load
 * finishes. The adapter reads straight from the list it was given, so changes to that list appear
 * only after the list view is told to refresh.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.renrira.ssms.R;
import com.renrira.ssms.model.StudentBirthday;

import java.util.List;

public class StudentBirthdayAdapter extends BaseAdapter {
    private Context                context;
    private List<StudentBirthday> studentBirthdays;

    public StudentBirthdayAdapter(Context context, List<StudentBirthday> studentBirthdays) {
        this.context = context;
        this.studentBirthdays = studentBirthdays;

    }

    @Override
    public int getCount() {
        return studentBirthdays.size();
    }

    @Override
    public StudentBirthday getItem(int position) {
        return studentBirthdays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated on every call and convertView is never reused, so each bind pays
        // the inflation and findViewById cost.
        convertView = layoutInflater.inflate(R.layout.student_bday_cell, parent, false);
        TextView nameView = (TextView) convertView.findViewById(R.id.name);
        TextView desView = (TextView) convertView.findViewById(R.id.des);
        CircularImageView circularImageView = (CircularImageView) convertView.findViewById(R.id.image);

        StudentBirthday studentBirthday = studentBirthdays.get(position);
        nameView.setText(studentBirthday.getName());

        String des = studentBirthday.getDes();
        if (null != des && des.length() > 0) {
            desView.setText(des);
            desView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the description's space, so cells with and without
            // one stay the same height.
            desView.setVisibility(View.INVISIBLE);
        }
        Glide
                .with(context)
                .load(studentBirthday.getImage())
                .placeholder(R.drawable.default_student)
                .into(circularImageView);

        return convertView;
    }
}
