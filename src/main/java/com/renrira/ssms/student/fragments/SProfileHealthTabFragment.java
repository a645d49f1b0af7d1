/*
 * Builds the health tab from the student returned by Util.getStudent. Blood group, height, weight
 * and allergies go through SAdditionalDetailTabFragment.setRow, so a row whose value is null or
 * blank is hidden rather than shown empty. The values are read only when the view is created.
 */
package com.renrira.ssms.student.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renrira.ssms.R;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.util.Util;

/**
 * Shows the stored student's health: blood group, height, weight and allergies. Each row is hidden
 * when its value is missing or blank.
 */
public class SProfileHealthTabFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.s_profile_health_fragment, container, false);
        Student student = Util.getStudent(getContext());
        SAdditionalDetailTabFragment.setRow(fragmentView, R.id.blood_group_view, R.id.blood_group, student.getBlood_group());
        // Height and weight are shown as the text the model holds; no unit or conversion is added
        // here.
        SAdditionalDetailTabFragment.setRow(fragmentView, R.id.height_view, R.id.height, student.getHeight());
        SAdditionalDetailTabFragment.setRow(fragmentView, R.id.weight_view, R.id.weight, student.getWeight());
        SAdditionalDetailTabFragment.setRow(fragmentView, R.id.allergies_view, R.id.allergies, student.getAllergies());
        return fragmentView;
    }
}
