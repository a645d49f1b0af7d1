/*
 * Lists staff in pages of pageSize, filtered by a department spinner, and opens a staff profile or
 * the staff search on tap. Display options arrive as a JSON string in the "options" extra and are
 * passed on to both screens. Loading the departments fills the spinner, and each selection resets
 * paging and loads the first page; the scroll listener asks for later pages while hasMoreData
 * holds. Returning from either screen resets the list and reloads it from the first page.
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.adapters.InfiniteScrollListener;
import com.renrira.ssms.adapters.StaffListAdapter;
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

public class StaffListActivity extends BaseActivity {

    int pageSize = 8;
    /**
     * Counts requests sent, not pages received: fetchData turns it into the offset pageSize * page
     * and increments it before the reply arrives.
     */
    int page = 0;
    /**
     * Cleared when a page comes back short; while it is false the scroll listener asks for nothing
     * more.
     */
    boolean hasMoreData = true;
    /**
     * The latest page request. A reply to an earlier one, sent before the list was reset, is dropped.
     */
    private Call<ResponseBody> pageCall;

    private boolean editable;
    private boolean showContact = true;
    private boolean showCredential = true;
    private boolean showLeaveHistory = false;
    private StaffListAdapter staffListAdapter;
    private Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);
        setupGenericToolbar("Staffs");
        setupDrawer();

        // Each flag keeps its field default unless its key is present, and a null result leaves
        // every default in place.
        JsonObject obj = Util.convert(getIntent().getStringExtra("options"), JsonObject.class);

        if (obj != null) {
            JsonElement editable = obj.get("editable");
            JsonElement showContact = obj.get("show_contact");
            JsonElement showCredential = obj.get("show_credential");
            JsonElement showLeaveHistory = obj.get("show_leave_history");

            if (editable != null) {
                this.editable = editable.getAsBoolean();
            }
            if (showContact != null) {
                this.showContact = showContact.getAsBoolean();
            }
            if (showCredential != null) {
                this.showCredential = showCredential.getAsBoolean();
            }
            if (showLeaveHistory != null) {
                this.showLeaveHistory = showLeaveHistory.getAsBoolean();
            }
        }
        spinner = (Spinner) findViewById(R.id.class_section);
        StickyListHeadersListView staffListView = (StickyListHeadersListView) this.findViewById(R.id.student_list);
        staffListView.setFitsSystemWindows(true);

        staffListView.setOnItemClickListener((adapterView, view, position, id) -> {
            Intent intent = new Intent(this, StaffProfileActivity.class);
            // The row id supplied by StaffListAdapter is sent as staff_pk.
            intent.putExtra("staff_pk", id);
            intent.putExtra("editable", this.editable);
            intent.putExtra("show_contact", this.showContact);
            intent.putExtra("show_credential", this.showCredential);
            intent.putExtra("show_leave_history", this.showLeaveHistory);
            startActivityForResult(intent, 203);
        });

        staffListAdapter = new StaffListAdapter(this, new ArrayList<>(), this.showContact);
        staffListView.setAdapter(staffListAdapter);

        // The page argument the listener passes is ignored; fetchData relies on its own counter.
        staffListView.setOnScrollListener(new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                if (hasMoreData) {
                    fetchData(false);
                }
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the rows and resetting page and hasMoreData before the fetch makes the
                // new department start at offset 0.
                staffListAdapter.clear();
                staffListAdapter.notifyDataSetChanged();
                StaffListActivity.this.page = 0;
                StaffListActivity.this.hasMoreData = true;
                fetchData(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        TextView searchView = (TextView) this.findViewById(R.id.search_view);
        searchView.setOnClickListener((view) -> {
            Intent intent = new Intent(getBaseContext(), SearchStaffActivity.class);
            intent.putExtra("editable", StaffListActivity.this.editable);
            intent.putExtra("show_contact", StaffListActivity.this.showContact);
            intent.putExtra("show_credential", StaffListActivity.this.showCredential);
            intent.putExtra("show_leave_history", StaffListActivity.this.showLeaveHistory);
            startActivityForResult(intent, 1);
        });

        this.loadDepartments();
    }

    /**
     * Any return, from the profile (203) or from search (1) and whatever the result code, rebuilds
     * the list from the first page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        staffListAdapter.clear();
        staffListAdapter.notifyDataSetChanged();
        this.page = 0;
        this.hasMoreData = true;
        this.fetchData(true);
    }

    private void loadDepartments() {

        showProgress(true);

        User user = Util.getUser(getBaseContext());
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ResponseBody> call = service.fetchDepartments("mobile", user != null ? user.getToken() : null);

        call.enqueue(new CallbackHandler<Department[]>(this, true, Department[].class) {

            @Override
            protected void failure(Throwable t) {
                showProgress(false);
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                showProgress(false);
            }

            @Override
            protected void success(Department[] data) {
                showProgress(false);

                // A leading entry with pk -1 covers all departments; when it is selected, the
                // server receives -1 as the department filter.
                Department allDepartment = new Department();
                allDepartment.setName("All Departments");
                allDepartment.setPk(-1);

                List<Department> tmpData = new ArrayList<>();
                tmpData.add(allDepartment);
                Collections.addAll(tmpData, data);

                final Department[] newData = tmpData.toArray(new Department[tmpData.size()]);

                ArrayAdapter<Department> adapter =
                        new ArrayAdapter<Department>(StaffListActivity.this, android.R.layout.simple_spinner_item, newData) {
                            @Override
                            public long getItemId(int pos) {
                                //the item id we want to return must be the id of the instance of the object
                                return newData[pos].getPk();
                            }
                        };
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Setting the adapter makes the spinner select its first entry, and that selection
                // callback starts the first page load.
                spinner.setAdapter(adapter);
            }
        });
    }

    private void fetchData(boolean showProgress) {
        User user = Util.getUser(getBaseContext());
        AppService service = ServiceLoader.createService(AppService.class);
        // With page 2 and pageSize 8 this asks for offset 16 and limit 8.
        Call<ResponseBody> call = service.allStaffs("mobile", user != null ? user.getToken() : null,
                spinner.getSelectedItemId(),
                pageSize * this.page, pageSize, null);
        // Recorded so that success can tell whether this is still the newest request.
        pageCall = call;

        this.page++;

        if (showProgress) {
            this.showProgress(true);
        }

        call.enqueue(new CallbackHandler<Staff[]>(this, true, Staff[].class) {

            @Override
            protected void failure(Throwable t) {
                if (showProgress) {
                    StaffListActivity.this.showProgress(false);
                }
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                if (showProgress) {
                    StaffListActivity.this.showProgress(false);
                }
            }

            @Override
            protected void success(Staff[] data) {
                if (showProgress) {
                    StaffListActivity.this.showProgress(false);
                }
                // A reply to a request superseded by a reset is dropped only after the progress
                // indicator is handled, so stale rows never join the new list.
                if (call != pageCall) {
                    return;
                }
                if (data == null || data.length <= 0) {

                    // page was incremented when the request was sent, so 1 means this was the
                    // first page.
                    if (page == 1) {
                        Toast.makeText(StaffListActivity.this, "No staffs found.", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                staffListAdapter.addAll(Arrays.asList(data));
                staffListAdapter.notifyDataSetChanged();

                // A full page of 8 means more may follow; a shorter page ends paging.
                hasMoreData = pageSize == data.length;
            }
        });
    }
}
