/*
 * Lists the stored student's earlier qualifications by inflating one qualification_item row for
 * each entry and adding it to a LinearLayout. Each row shows the qualification, the institute, and
 * the year and percentage in one formatted line.
 */
package com.renrira.ssms.student.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renrira.ssms.R;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.util.Util;

/**
 * Lists the examinations the stored student passed before: qualification, institute, year and
 * percentage.
 */
public class SQualificationTabFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.s_qualification_fragment, container, false);
        LinearLayout qualificationList = fragmentView.findViewById(R.id.qualification_list);
        // Rows are added directly instead of through an adapter, so all of them are inflated at
        // once; this suits a short list.
        for (Student.Qualification qualification : Util.getStudent(getContext()).getQualifications()) {
            // The parent is passed so that the row gets the list's layout params, but attachToRoot
            // is false because addView adds the row below.
            View row = inflater.inflate(R.layout.qualification_item, qualificationList, false);
            ((TextView) row.findViewById(R.id.qualification)).setText(qualification.getQualification());
            ((TextView) row.findViewById(R.id.institute)).setText(qualification.getInstitute());
            ((TextView) row.findViewById(R.id.result)).setText(
                    String.format("Year: %s, Percentage: %s", qualification.getYear(), qualification.getPercentage()));
            qualificationList.addView(row);
        }
        return fragmentView;
    }
}
