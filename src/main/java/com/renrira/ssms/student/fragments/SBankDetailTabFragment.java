/*
 * Builds the bank tab from the student returned by Util.getStudent. The bank name, account number,
 * IFSC and branch rows are filled through SAdditionalDetailTabFragment.setRow, which hides a row
 * whose value is null or blank. The values are read once, when the view is created, so later
 * changes to the stored student appear only when the view is created again.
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
 * Shows the stored student's bank account: bank, account number, IFSC code and branch. Each row is
 * hidden when its value is missing or blank.
 */
public class SBankDetailTabFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.s_bank_detail_fragment, container, false);
        // Every getter below is called on this object, so a student must be stored before this tab
        // is shown.
        Student student = Util.getStudent(getContext());
        SAdditionalDetailTabFragment.setRow(fragmentView, R.id.bank_name_view, R.id.bank_name, student.getBank_name());
        SAdditionalDetailTabFragment.setRow(fragmentView, R.id.bank_account_no_view, R.id.bank_account_no, student.getBank_account_no());
        SAdditionalDetailTabFragment.setRow(fragmentView, R.id.bank_ifsc_view, R.id.bank_ifsc, student.getBank_ifsc());
        SAdditionalDetailTabFragment.setRow(fragmentView, R.id.bank_branch_view, R.id.bank_branch, student.getBank_branch());
        return fragmentView;
    }
}
