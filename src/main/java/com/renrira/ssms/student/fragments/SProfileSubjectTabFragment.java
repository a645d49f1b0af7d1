/*
 * Lists the stored student's subjects in a vertical RecyclerView, handing the list returned by
 * Util.getStudent(...).getSubjects() straight to StudentSubjectAdapter, which renders each row.
 */
package com.renrira.ssms.student.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.R;
import com.renrira.ssms.student.adapter.StudentSubjectAdapter;
import com.renrira.ssms.util.Util;

/**
 * Lists the stored student's subjects and their teachers.
 */
public class SProfileSubjectTabFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.s_profile_subject_fragment, container, false);
        RecyclerView subjectList = fragmentView.findViewById(R.id.subject_list);
        // A RecyclerView lays out nothing without a layout manager; the linear manager stacks one
        // subject per row.
        subjectList.setLayoutManager(new LinearLayoutManager(getContext()));
        subjectList.setAdapter(new StudentSubjectAdapter(getContext(), Util.getStudent(getContext()).getSubjects()));
        return fragmentView;
    }
}
