package com.renrira.ssms.student.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renrira.ssms.R;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.util.Util;

/**
 * Shows the stored student's additional details: religion, nationality, mother tongue and
 * admission date. Each row is hidden when its value is missing or blank.
 */
public class SAdditionalDetailTabFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.s_additional_detail_fragment, container, false);
        Student student = Util.getStudent(getContext());
        setRow(fragmentView, R.id.religion_view, R.id.religion, student.getReligion());
        setRow(fragmentView, R.id.nationality_view, R.id.nationality, student.getNationality());
        setRow(fragmentView, R.id.mother_tongue_view, R.id.mother_tongue, student.getMother_tongue());
        setRow(fragmentView, R.id.admission_date_view, R.id.admission_date, student.getAdmission_date());
        return fragmentView;
    }

    /**
     * Shows a row's value, or hides the row when the value is missing or blank (also for the health
     * and bank tabs).
     */
    static void setRow(View fragmentView, int rowId, int textId, String value) {
        if (value != null && value.trim().length() > 0) {
            ((TextView) fragmentView.findViewById(textId)).setText(value);
        } else {
            fragmentView.findViewById(rowId).setVisibility(View.GONE);
        }
    }
}
