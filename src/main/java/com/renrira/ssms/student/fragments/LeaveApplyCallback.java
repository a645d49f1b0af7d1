/*
 * Handles the server's reply to a leave application for a StudentLeaveApplyTabFragment, working on
 * that fragment's fields and the leave request fragment it holds. Every outcome hides the
 * fragment's progress indicator. A server-side failure also shows the response message, and
 * success clears the form and returns to the first tab.
 */
package com.renrira.ssms.student.fragments;

import android.content.Context;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;

import retrofit2.Response;

// Resets the form and the leave list after a leave has been applied
class LeaveApplyCallback extends CallbackHandlerImpl<JsonObject> {

    /**
     * Fragment whose progress indicator, form fields and leave list these callbacks update.
     */
    final StudentLeaveApplyTabFragment fragment;


    LeaveApplyCallback(
            StudentLeaveApplyTabFragment fragment,
            Context context,
            boolean passProgress,
            boolean passHandleError,
            Class<JsonObject> clazz) {
        super(context, passProgress, passHandleError, clazz);

        this.fragment = fragment;
    }

    @Override
    protected void failure(Throwable t) {
        fragment.showProgress(false);

    }

    @Override
    protected void failure(Response<ZResponse> response) {
        Toast.makeText(fragment.getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
        fragment.showProgress(false);
    }

    @Override
    protected void success(JsonObject body) {
        fragment.showProgress(false);
        Toast.makeText(fragment.getContext(), "Leave Applied Successfully", Toast.LENGTH_LONG).show();
        fragment.fromDateText.setText("");
        fragment.toDateText.setText("");
        fragment.reasonTextView.setText("");

        // The tab layout is looked up in the host activity, so the switch to the first tab and the
        // leave list reload happen only when that activity has a tab_layout with at least one tab.
        TabLayout tabs = fragment.getActivity().findViewById(R.id.tab_layout);
        if(tabs!=null && tabs.getTabAt(0)!=null) {
            tabs.getTabAt(0).select();
            fragment.leaveRequestFragment.resetLeaves();
        }
    }
}
