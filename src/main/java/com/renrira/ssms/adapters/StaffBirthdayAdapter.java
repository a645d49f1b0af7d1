/*
 * Fills a grid of staff birthdays from an ArrayAdapter list. Each staff_bday_cell shows the name,
 * the des text and the photo that Glide loads.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrira.ssms.R;
import com.renrira.ssms.model.StaffBirthday;

import java.util.List;

/**
 * Grid cells of staff birthdays: photo, name and the birthday line.
 */
public class StaffBirthdayAdapter extends ArrayAdapter<StaffBirthday> {

    public StaffBirthdayAdapter(Context context, List<StaffBirthday> birthdays) {
        super(context, R.layout.staff_bday_cell, birthdays);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and every field below is set again, so nothing from
        // its earlier birthday stays.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.staff_bday_cell, parent, false);
        StaffBirthday birthday = getItem(position);
        ((TextView) cell.findViewById(R.id.name)).setText(birthday.getName());
        ((TextView) cell.findViewById(R.id.des)).setText(birthday.getDes());
        // The default_staff placeholder shows until the image loads, or stays if it fails. Glide
        // loading into the same ImageView replaces the request left from the cell's earlier use.
        Glide.with(getContext()).load(birthday.getImage()).placeholder(R.drawable.default_staff)
                .into((ImageView) cell.findViewById(R.id.image));
        return cell;
    }
}
