/*
 * Reuses MyTimeTableFragment's periods but replaces its one-line rows with two-line rows.
 * R.string.period_title fills the first line from the period number and subject, and
 * R.string.period_detail fills the second from the start and end times and the teacher.
 */
package com.renrira.ssms.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.model.Period;

/**
 * One day of a class's timetable: its periods (argument "periods", as in MyTimeTableFragment), each
 * with its time, subject and teacher.
 */
public class TimeTableFragment extends MyTimeTableFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        // text1 is named as the field ArrayAdapter writes toString into, so super.getView fills it
        // before it is overwritten below.
        listView.setAdapter(new ArrayAdapter<Parcelable>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, periods()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Every Parcelable in the arguments must be a Period, or this cast throws.
                Period period = (Period) getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getString(R.string.period_title, period.getPeriod(), period.getSubject()));
                ((TextView) view.findViewById(android.R.id.text2)).setText(getString(R.string.period_detail, period.getStart_time(), period.getEnd_time(), period.getTeacher()));
                return view;
            }
        });
        return listView;
    }
}
