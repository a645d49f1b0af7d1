package com.renrira.ssms.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * One day of a teacher's timetable: the argument "periods" (Period[]) as a list.
 */
public class MyTimeTableFragment extends Fragment {

    protected Parcelable[] periods() {
        Parcelable[] periods = getArguments() == null ? null : getArguments().getParcelableArray("periods");
        return periods == null ? new Parcelable[0] : periods;
    }

    /**
     * Whether the day has periods; read from the arguments, so it holds before the tab is shown.
     */
    public boolean isSet() {
        return periods().length > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, periods()));
        return list;
    }
}
