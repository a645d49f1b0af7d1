/*
 * Shows the staff on leave for one chosen date, loaded page by page from the app service as the
 * list scrolls. The date starts as today, is sent as a yyyy-MM-dd string held in globalDate, and
 * is changed through a date picker dialog opened from the date row. Picking a date and coming back
 * to the activity both reset the paging fields through refreshList before asking for the first
 * page again. Scrolling asks for later pages while hasMoreData holds.
 */
package com.renrira.ssms;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renrira.ssms.adapters.InfiniteScrollListener;
import com.renrira.ssms.adapters.StaffOnLeaveAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.AllStaffAttendance;
import com.renrira.ssms.model.Department;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StaffOnLeaveActivity extends BaseActivity {
    private StaffOnLeaveAdapter mAdapter;

    /**
     * Holds the picked day; it starts at the current date and time, and the picker changes only
     * its year, month and day.
     */
    private Calendar fromDate = Calendar.getInstance();
    /**
     * Static, so the value is shared by every instance of this activity in the process; each
     * onCreate sets it to today again before the first request.
     */
    private static String globalDate;
    private boolean hasMoreData = true;
    /**
     * Requests sent since the last reset; the next offset is page * limit, so the fourth request
     * starts at row 45.
     */
    private int page = 0;
    /**
     * Page size; refreshList sets it back to 15, and only a reply of exactly 15 rows keeps
     * hasMoreData true.
     */
    private int limit = 15;
    /**
     * The latest page request. A reply to an earlier one, sent before the list was reset, is dropped.
     */
    private Call<ResponseBody> pageCall;

    private Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_staff_daily_attendance);
        setupGenericToolbar("Staff On Leave");
        setupDrawer();

        StickyListHeadersListView staffListView = findViewById(R.id.staff_list_view);

        View dateView = findViewById(R.id.date_view);

        final TextView date = findViewById(R.id.date);
        spinner = findViewById(R.id.department_spinner);

        // This screen reuses the daily attendance layout and hides its overview section.
        findViewById(R.id.overview).setVisibility(View.GONE);
        // The dialog opens on the day fromDate held when the dialog was created.
        final DatePickerDialog fromDateDialog = new DatePickerDialog(StaffOnLeaveActivity.this, (view, year, monthOfYear, dayOfMonth) -> {
            fromDate.set(Calendar.YEAR, year);
            fromDate.set(Calendar.MONTH, monthOfYear);
            fromDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            date.setText(Util.formatDate(fromDate.getTime(), "EEE, dd MMM yyyy"));
            // The label and the request string are both formatted from the same Calendar, so they
            // name the same day.
            globalDate = Util.formatDate(fromDate.getTime(), "yyyy-MM-dd");
            // The reset must come first: it sets page back to 0, so the request that follows
            // starts at offset 0 for the new date.
            refreshList();
            fetchData(true);
        }, fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH));
        dateView.setOnClickListener(v -> fromDateDialog.show());

        date.setText(Util.formatDate(fromDate.getTime(), "EEE, dd MMM yyyy"));

        staffListView.setFitsSystemWindows(true);
        mAdapter = new StaffOnLeaveAdapter(this, new ArrayList<>());
        staffListView.setAdapter(mAdapter);

        //load on scroll listener
        staffListView.setOnScrollListener(new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                // Later pages are fetched without showing progress.
                if (hasMoreData)
                    fetchData(false);
            }
        });

        // Set before the first fetch because fetchData reads globalDate for the request.
        globalDate = Util.formatDate(fromDate.getTime(), "yyyy-MM-dd");
        fetchData(true);
    }

    /**
     * Returning to this activity from another one discards the loaded rows and asks for the first
     * page again, for the date still held in globalDate.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshList();
        fetchData(true);
    }

    private void loadDepartments() {

        showProgress(true);

        User user = Util.getUser(getBaseContext());

        AppService service = ServiceLoader.createService(AppService.class);

        service.fetchDepartments("mobile", (user != null) ? user.getToken() : null)
                .enqueue(new CallbackHandler<Department[]>(this, true, Department[].class) {
                    @Override
                    protected void failure(Throwable t) {
                        showProgress(false);
                    }

                    @Override
                    protected void failure(Response<ResponseBody> response) {
                        showProgress(false);
                    }

                    @Override
                    protected void success(Department[] departments) {
                        showProgress(false);

                        Department department = new Department();
                        department.setName("All Departments");
                        department.setPk(-1);

                        List<Department> deps = new ArrayList<>();
                        deps.add(department);

                        Collections.addAll(deps, departments);

                        ArrayAdapter dataAdapter = new ArrayAdapter<Department>(StaffOnLeaveActivity.this, android.R.layout.simple_spinner_item, deps) {
                            @Override
                            public long getItemId(int position) {
                                return getItem(position).getPk();
                            }
                        };

                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(dataAdapter);
                    }
                });
    }

    /**
     * Puts the paging state back to its start without touching the date; callers fetch afterwards.
     */
    private void refreshList() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        page = 0;
        limit = 15;
        hasMoreData = true;
    }

    /**
     * Sends one page request for globalDate and appends the rows on success; showProgress is true
     * only for the first page after a reset.
     */
    private void fetchData(boolean showProgress) {
        User user = Util.getUser(StaffOnLeaveActivity.this);
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ResponseBody> call = service.staffOnLeave("mobile", user.getToken(), globalDate, page * limit, limit);
        // Marked as the latest request before sending, so the success check below can drop replies
        // to earlier calls.
        pageCall = call;
        // Advanced at once, so another scroll before the reply asks for the next offset rather
        // than this one again.
        page++;

        if (showProgress)
            showProgress(true);

        call.enqueue(new CallbackHandler<AllStaffAttendance[]>(this, true, AllStaffAttendance[].class) {
            @Override
            protected void failure(Throwable t) {
                if (showProgress)
                    showProgress(false);
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                if (showProgress)
                    showProgress(false);
            }

            @Override
            protected void success(AllStaffAttendance[] allStaffAttendances) {
                // Progress is hidden before the stale check, so even a dropped reply clears the
                // indicator.
                if (showProgress)
                    showProgress(false);
                if (call != pageCall)
                    return;

                if (allStaffAttendances != null && allStaffAttendances.length > 0) {
                    mAdapter.addAll(Arrays.asList(allStaffAttendances));
                    mAdapter.notifyDataSetChanged();
                    // Fewer rows than limit, say 9 of 15, means the last page has been reached.
                    hasMoreData = limit == allStaffAttendances.length;
                } else if (page == 1) {
                    Toast.makeText(StaffOnLeaveActivity.this, "No Such Staff Found...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
