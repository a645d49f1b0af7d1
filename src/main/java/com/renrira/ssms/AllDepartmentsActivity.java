/*
 * Lets the user pick departments from a searchable, checkable list fetched from the server and
 * returns the selection together with an "All" flag. The "departments" extra seeds a
 * ContactDataHolder that is shared with the adapter, so ticks made in the list change the holder
 * directly. fetchData loads the departments, marks those already in the holder as checked, and
 * records how many were fetched in departmentsNumber. When OK is pressed, that count is compared
 * with the size of the selection to decide the "All" flag returned with the list.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrira.ssms.adapters.DepartmentsArrayAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.Department;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class AllDepartmentsActivity extends BaseActivity {
    private ListView departmentsListView;
    private TextView selectAll;
    private TextView deselectAll;
    private DepartmentsArrayAdapter departmentsArrayAdapter;
    private ContactDataHolder contactDataList;
    /**
     * Number of departments from the last successful fetch. It stays 0 if the fetch fails or
     * returns nothing, which keeps the "All" flag false.
     */
    private Integer departmentsNumber = 0;
    private Department[] body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_departments);
        TextView okAction = (TextView) this.findViewById(R.id.ok_action);

        // The field is null on every new instance, so the holder is always created here before the
        // intent's list is stored in it.
        if(contactDataList == null) {
            contactDataList = new ContactDataHolder();
        }

        // The departments the caller passed in become the starting selection, and the success
        // callback checks each fetched department against it.
        contactDataList.setDepartmentsList(this.getIntent().getParcelableArrayListExtra("departments"));

        okAction.setOnClickListener(v -> {
            final Intent intent = new Intent();
            // Unlike the categories screen, this puts the list as a Serializable extra, so the
            // caller has to read it as a Serializable rather than as a parcelable list.
            intent.putExtra("departments", (Serializable) contactDataList.getDepartmentsList());
            // "All" is true when the selection size equals the fetched count, e.g. 5 chosen of 5
            // fetched. An empty selection is never all. Only sizes are compared, not which
            // departments are chosen.
            if(departmentsNumber == contactDataList.getDepartmentsList().size() && departmentsNumber > 0) {
                intent.putExtra("All", true);
            }
            else {
                intent.putExtra("All", false);
            }
            // Result code DEPARTMENTS_LIST is not RESULT_OK, so the caller has to test for it to
            // read the extras.
            setResult(Constants.Requests.DEPARTMENTS_LIST, intent);
            finish();
        });

        setupGenericToolbar("Departments");

        EditText inputSearch = (EditText) findViewById(R.id.search_value);
        // Adding text change listener
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // When user changed the Text
                String text = inputSearch.getText().toString().toLowerCase(Locale.getDefault());
                // The adapter filters on the search text, lower-cased with the default locale; the
                // matching itself is done inside the adapter.
                departmentsArrayAdapter.filter(text);
            }
        });

        deselectAll = (TextView) findViewById(R.id.deselect_all);
        // Only one of the toggle labels is visible at a time. Deselect-all starts hidden and is
        // shown after a fetch if every department is already selected.
        deselectAll.setVisibility(View.GONE);
        selectAll = (TextView) findViewById(R.id.select_all);
        selectAll.setOnClickListener(v -> {
            deselectAll.setVisibility(View.VISIBLE);
            selectAll.setVisibility(View.GONE);
            departmentsArrayAdapter.selectAll();
        });

        deselectAll.setOnClickListener(v -> {
            deselectAll.setVisibility(View.GONE);
            selectAll.setVisibility(View.VISIBLE);
            departmentsArrayAdapter.deselectAll();
        });

        departmentsListView = (ListView) findViewById(R.id.departments_list);
        departmentsListView.setFitsSystemWindows(true);
        // The list starts empty and is filled by the success callback.
        departmentsArrayAdapter = new DepartmentsArrayAdapter(this, new ArrayList<>());
        departmentsArrayAdapter.setContactDataList(contactDataList);
        departmentsListView.setAdapter(departmentsArrayAdapter);
        // Progress is shown now and hidden again in whichever callback runs.
        fetchData(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchData(boolean showProgress) {
        User user = Util.getUser(this);
        final AppService service = ServiceLoader.createService(AppService.class);
        Call<ResponseBody> call = service.fetchDepartments("mobile", user.getToken());
        if(showProgress) {
            showProgress(true);
        }
        // The handler turns the response body into a Department array before calling success.
        call.enqueue(new CallbackHandler<Department[]>(this, true, Department[].class) {
            @Override
            protected void failure(Throwable error) {
                if(showProgress) {
                    AllDepartmentsActivity.this.showProgress(false);
                }
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                if(showProgress) {
                    AllDepartmentsActivity.this.showProgress(false);
                }
            }

            @Override
            protected void success(Department[] body) {
                if(showProgress) {
                    AllDepartmentsActivity.this.showProgress(false);
                }
                AllDepartmentsActivity.this.body = body;
                if (body != null && body.length > 0) {
                    // selected ends true only when no department is unselected, because the loop
                    // breaks at the first one that is not. For example, four of five chosen gives
                    // false, and select-all stays visible.
                    boolean selected = false;
                    for (Department department : body) {
                        department.setChecked(contactDataList.isDepartmentSelected(department));
                    }
                    for (Department department : body) {
                        selected = contactDataList.isDepartmentSelected(department);
                        if (!selected) {
                            break;
                        }
                    }
                    if (selected) {
                        deselectAll.setVisibility(View.VISIBLE);
                        selectAll.setVisibility(View.GONE);
                    }
                    // The count is recorded before the rows are added, for example 7 departments
                    // gives 7. The OK action later compares it with the number of selected
                    // departments.
                    departmentsNumber = Arrays.asList(body).size();
                    departmentsArrayAdapter.addAll(Arrays.asList(body));
                    departmentsArrayAdapter.setOriginalList(body);
                    departmentsArrayAdapter.notifyDataSetChanged();
                }
                else {
                    // A null or empty response leaves departmentsNumber at 0 and shows this
                    // message instead of rows.
                    Toast.makeText(AllDepartmentsActivity.this, "No Departments found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
