/*
 * Collects a leave application: two date fields filled from a date picker, a reason, and the
 * school's instructions when the app settings hold any. Apply sends the three texts to
 * AppService.applyLeave with the user's token and hands the reply to LeaveApplyCallback. The
 * fragment also keeps a reference to the sibling requests tab, found in the parent fragment
 * manager, so that list can be reloaded after a request.
 */
package com.renrira.ssms.student.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.model.AppSetting;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.Calendar;

/**
 * The leave application: the school's instructions, the first and last day, the reason and
 * "Apply". LeaveApplyCallback handles the answer and reloads the requests tab.
 */
public class StudentLeaveApplyTabFragment extends Fragment {
    /**
     * Set in onCreateView; apply reads the date texts from these fields when it sends the request.
     */
    TextView fromDateText;
    TextView toDateText;
    TextView reasonTextView;
    /**
     * The sibling requests tab, or null if it had not been added when this view was created.
     */
    StudentLeaveRequestsTabFragment leaveRequestFragment;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_leave_apply_fragment, container, false);
        fromDateText = view.findViewById(R.id.from_date);
        toDateText = view.findViewById(R.id.to_date);
        reasonTextView = view.findViewById(R.id.reason);
        AppSetting setting = Util.getAppSetting(getContext());
        // Both the settings and their instruction list may be missing; in either case the
        // instructions view keeps its layout text.
        if (setting != null && setting.getLeave_application_instruction() != null) {
            ((TextView) view.findViewById(R.id.leave_instructions)).setText(
                    TextUtils.join("\n", setting.getLeave_application_instruction()));
        }
        // Both date fields use the same picker, which writes into the field that was tapped.
        fromDateText.setOnClickListener(v -> pickDate(fromDateText));
        toDateText.setOnClickListener(v -> pickDate(toDateText));
        view.findViewById(R.id.apply_leave).setOnClickListener(v -> apply());
        // Searches the fragments of the parent manager, so it finds only a tab that already
        // exists; if there are several, the last one wins.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof StudentLeaveRequestsTabFragment) {
                leaveRequestFragment = (StudentLeaveRequestsTabFragment) fragment;
            }
        }
        return view;
    }

    /**
     * Opens a date picker set to today and writes the picked day into the field as yyyy-MM-dd.
     */
    private void pickDate(TextView dateText) {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(getContext(), (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // The picker's month is zero-based like Calendar's, so it is passed through unchanged.
            // The time of day stays as it is, but the pattern drops it.
            picked.set(year, month, day);
            dateText.setText(Util.formatDate(picked.getTime(), "yyyy-MM-dd"));
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Shows progress and sends the field texts exactly as they are, so a field never picked goes
     * as its current text.
     */
    private void apply() {
        showProgress(true);
        AppService service = ServiceLoader.createService(AppService.class);
        service.applyLeave("mobile", Util.getUser(getContext()).getToken(), fromDateText.getText().toString(),
                toDateText.getText().toString(), reasonTextView.getText().toString())
                .enqueue(new LeaveApplyCallback(this, getActivity(), true, false, JsonObject.class));
    }

    /**
     * Casts the host activity, so this fragment must live inside a BaseActivity.
     */
    void showProgress(boolean show) {
        ((BaseActivity) getActivity()).showProgress(show);
    }
}
