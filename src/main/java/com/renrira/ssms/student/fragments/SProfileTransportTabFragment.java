/*
 * Shows the stored student's transport in the shared transport_detail layout, filled by
 * TransportActivity's static helper.
 */
package com.renrira.ssms.student.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renrira.ssms.R;
import com.renrira.ssms.student.TransportActivity;
import com.renrira.ssms.util.Util;

/**
 * Shows the stored student's school bus as TransportActivity does, or that the student has none.
 */
public class SProfileTransportTabFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.transport_detail, container, false);
        // Because the same helper fills the same layout, this tab and TransportActivity show a
        // transport in the same way.
        TransportActivity.showTransport(fragmentView, Util.getStudent(getContext()).getTransport());
        return fragmentView;
    }
}
