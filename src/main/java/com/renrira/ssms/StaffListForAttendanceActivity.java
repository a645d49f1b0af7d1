/*
 * Lists staff members for attendance, filtered by a department spinner and loaded page by page
 * from the app service as the list scrolls. Choosing a department, or coming back from any
 * activity this screen starts, clears the list, resets the paging fields and requests the first
 * page again. Scrolling then requests the following pages while hasMoreData holds. The spinner's
 * selected item id is the department key sent with each page request, so the department list must
 * be in the spinner before filtered pages can be asked for. Tapping a staff member opens their
 * attendance screen, and the search row opens a separate search screen.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.renrira.ssms.adapters.InfiniteScrollListener;
import com.renrira.ssms.adapters.StaffListForAttendanceAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Staff;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.Department;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StaffListForAttendanceActivity extends BaseActivity {

    private Spinner spinner;
    private StaffListForAttendanceAdapter staffListAdapter;

    /**
     * Number of staff asked for per request; only a reply of exactly this size keeps hasMoreData
     * true.
     */
    int pageSize = 8;
    /**
     * Count of page requests sent since the last reset; the next request starts at offset page *
     * pageSize, so after two requests the third asks for rows 16 to 23.
     */
    int page = 0;
    /**
     * Cleared once a page returns fewer than pageSize staff, which stops the scroll listener from
     * asking for more.
     */
    boolean hasMoreData = true;
    /**
     * The latest page request. A reply to an earlier one, sent before the list was reset, is dropped.
     */
    private Call<ResponseBody> pageCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);
        setupGenericToolbar("All Staffs");
        setupDrawer();
        spinner = findViewById(R.id.class_section);
        StickyListHeadersListView listView = findViewById(R.id.student_list);
        listView.setFitsSystemWindows(true);
        // The row id reported by the list's adapter is passed as the staff key, together with the
        // tapped item's name, image and department for display on the attendance screen.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Staff staff = (Staff) parent.getItemAtPosition(position);
            Intent intent = new Intent(StaffListForAttendanceActivity.this, StaffAttendanceActivity.class);
            intent.putExtra("staffPk", id);
            intent.putExtra("staff_name", staff.getName());
            intent.putExtra("staff_image", staff.getImage());
            intent.putExtra("staff_dep", staff.getDepartment());
            startActivityForResult(intent, 203);
        });
        staffListAdapter = new StaffListForAttendanceAdapter(this, new ArrayList<>());
        listView.setAdapter(staffListAdapter);
        listView.setOnScrollListener(new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                // Pages after the first are fetched without showing progress.
                if (hasMoreData)
                    fetchData(false);
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each new selection starts again from an empty list at offset zero, so staff of
                // the previous department are not mixed with the new ones.
                staffListAdapter.clear();
                staffListAdapter.notifyDataSetChanged();
                page = 0;
                hasMoreData = true;
                fetchData(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TextView searchView = findViewById(R.id.search_view);
        searchView.setOnClickListener(v -> {
            startActivityForResult(new Intent(getBaseContext(), SearchStaffForAttendanceActivity.class), 1);
        });

        loadDepartments();
    }

    /**
     * Runs for every request code and result, so returning from both the attendance screen and the
     * search screen leads to a fresh first page for the current department.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        staffListAdapter.clear();
        staffListAdapter.notifyDataSetChanged();
        page = 0;
        hasMoreData = true;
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

                        // A first entry with key -1 stands for all departments; its key reaches
                        // the request through getItemId below.
                        Department department = new Department();
                        department.setName("All Departments");
                        department.setPk(-1);

                        List<Department> deps = new ArrayList<>();
                        deps.add(department);

                        Collections.addAll(deps, departments);

                        Department[] finalDepartments = deps.toArray(new Department[deps.size()]);
                        // getItemId is overridden so spinner.getSelectedItemId() returns a
                        // department key rather than a position; picking the third entry, for
                        // example, yields the key of the second department sent by the server.
                        ArrayAdapter dataAdapter = new ArrayAdapter<Department>(StaffListForAttendanceActivity.this, android.R.layout.simple_spinner_item, finalDepartments) {
                            @Override
                            public long getItemId(int position) {
                                return finalDepartments[position].getPk();
                            }
                        };

                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Setting the adapter gives the spinner its first selection, and the
                        // selection listener then loads the first page.
                        spinner.setAdapter(dataAdapter);
                    }
                });
    }

    /**
     * Requests one page for the selected department and appends it on success; showProgress is
     * true only for the first page after a reset.
     */
    private void fetchData(boolean showProgress) {
        User user = Util.getUser(getBaseContext());

        AppService service = ServiceLoader.createService(AppService.class);

        Call<ResponseBody> call = service.allStaffs("mobile", (user != null) ? user.getToken() : null, spinner.getSelectedItemId(), page * pageSize, pageSize, null);
        // The request is stored as the latest before it is sent, so a reply to any earlier call is
        // recognised as stale in success.
        pageCall = call;
        // page is advanced as soon as the call is built, not when it returns, so a second scroll
        // before the reply asks for the following offset instead of repeating this one.
        page++;

        if (showProgress)
            showProgress(true);

        call.enqueue(new CallbackHandler<Staff[]>(this, true, Staff[].class) {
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
            protected void success(Staff[] staffs) {
                // Progress is hidden before the stale check, so a dropped reply still clears the
                // indicator it showed.
                if (showProgress)
                    showProgress(false);
                if (call != pageCall)
                    return;
                if (staffs != null && staffs.length > 0) {
                    staffListAdapter.addAll(Arrays.asList(staffs));
                    staffListAdapter.notifyDataSetChanged();
                    // A full page of 8 means more rows may remain; a reply of 5 rows, for example,
                    // marks the end.
                    hasMoreData = pageSize == staffs.length;
                } else if (page == 1) {
                    Toast.makeText(StaffListForAttendanceActivity.this, "No staffs found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
