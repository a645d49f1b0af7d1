/*
 * Shows the student's leave requests in a ListView, loaded from AppService.leaveRequests with the
 * user's token. onCreateView starts the first load, and resetLeaves can be called again to reload;
 * each success sets a new LeaveAdapter holding the returned array. LeaveAdapter shows each
 * request's dates, reason and status, and uses the school's default leave status when a request
 * has none.
 */
package com.renrira.ssms.student.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renrira.ssms.R;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.AppSetting;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.model.LeaveRequest;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

/**
 * The student's leave requests, newest first; one without a status shows the school's default
 * leave status.
 */
public class StudentLeaveRequestsTabFragment extends Fragment {
    private ListView listView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_leave_requests_fragment, container, false);
        listView = view.findViewById(R.id.leave_list);
        // The empty view is shown while the list has no adapter or an empty one, so it also
        // appears before the first reply arrives.
        listView.setEmptyView(view.findViewById(R.id.no_leaves));
        resetLeaves();
        return view;
    }

    /**
     * Loads the list again from the server.
     */
    public void resetLeaves() {
        // The reply comes back asynchronously and may arrive after the fragment has lost its
        // context.
        AppService service = ServiceLoader.createService(AppService.class);
        service.leaveRequests("mobile", Util.getUser(getContext()).getToken()).enqueue(
                new CallbackHandlerImpl<LeaveRequest[]>(getContext(), false, true, LeaveRequest[].class) {
                    @Override
                    protected void success(LeaveRequest[] leaves) {
                        // Once detached, getContext is null and the adapter's requireContext would
                        // throw, so the result is dropped.
                        if (getContext() != null) {
                            // A new adapter replaces the old one, so each load fully replaces the
                            // list.
                            listView.setAdapter(new LeaveAdapter(leaves));
                        }
                    }

                    // Errors leave the list as it was.
                    @Override
                    protected void failure(Response<ZResponse> response) {
                    }

                    @Override
                    protected void failure(Throwable t) {
                    }
                });
    }

    /**
     * An inner class, so the constructor can use the fragment's requireContext; inside the class,
     * getContext is ArrayAdapter's own.
     */
    private class LeaveAdapter extends ArrayAdapter<LeaveRequest> {
        /**
         * This runs after the super constructor has stored the context, so ArrayAdapter's
         * getContext is already set; the settings are read once for each adapter.
         */
        private final AppSetting setting = Util.getAppSetting(getContext());

        LeaveAdapter(LeaveRequest[] leaves) {
            super(requireContext(), R.layout.leave_request_item, leaves);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; all three texts are set again below.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.leave_request_item, parent, false);
            LeaveRequest leave = getItem(position);
            // A request with a null status shows the default when settings exist. With no settings
            // it stays null, and setText(null) shows empty text. A non-null status is always shown
            // as it is.
            String status = leave.getStatus() == null && setting != null ? setting.getDefault_leave_status() : leave.getStatus();
            ((TextView) row.findViewById(R.id.leave_dates)).setText(leave.getFrom_date() + " to " + leave.getTo_date());
            ((TextView) row.findViewById(R.id.leave_reason)).setText(leave.getReason());
            ((TextView) row.findViewById(R.id.leave_status)).setText(status);
            return row;
        }
    }
}
