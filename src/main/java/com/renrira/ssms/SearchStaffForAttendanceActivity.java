/*
 * Searches staff by typed text, lists the matches page by page and opens a staff member's
 * attendance screen when one is tapped. Each edit clears the list and restarts paging at page 0,
 * and scrolling to the end loads the next page while hasMoreData holds. fetchData asks for
 * pageSize staff from offset page * pageSize and moves page on at once. A reply is used only if it
 * answers the latest request and, for a fresh search, the text still matches. Any result from a
 * started activity finishes this one with RESULT_OK.
 */
package com.renrira.ssms;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renrira.ssms.adapters.InfiniteScrollListener;
import com.renrira.ssms.adapters.StaffListForAttendanceAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Staff;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchStaffForAttendanceActivity extends BaseActivity {

    private View appForm;
    private EditText searchTextView;
    private ProgressBar mProgressView;
    private StaffListForAttendanceAdapter staffListAdapter;

    /**
     * Eight rows per request; page counts the pages already requested, so the third page starts at
     * offset 16.
     */
    int pageSize = 8;
    int page = 0;
    /**
     * Cleared when a page comes back with fewer than pageSize rows, and set again by every new
     * search.
     */
    boolean hasMoreData = true;
    /**
     * The latest page request. A reply to an earlier one, sent before the list was reset, is dropped.
     */
    private Call<ResponseBody> pageCall;

    /**
     * Left empty, so no drawer is set up for this screen.
     */
    @Override
    protected void setupDrawer() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_student);
        setupGenericToolbar("");

        appForm = findViewById(R.id.app_form);

        searchTextView = (EditText) findViewById(R.id.search_field);
        searchTextView.setHint("Search staff");
        // Search, done and unspecified actions only hide the keyboard, because the search runs
        // from the text watcher.
        searchTextView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_SEARCH || id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_UNSPECIFIED) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                return true;
            }
            return false;
        });
        searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, deleting the text included, so each keystroke clears the
                // list and starts over.
                performSearch(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }
        });

        StickyListHeadersListView staffListView = (StickyListHeadersListView) findViewById(R.id.student_list);
        staffListView.setFitsSystemWindows(true);

        staffListView.setOnItemClickListener((parent, view, position, id) -> {
                // The row id from the listener is passed as staffPk, so the adapter's item id has
                // to be the staff pk.
                Staff staff = (Staff) parent.getItemAtPosition(position);

                Intent intent = new Intent(this, StaffAttendanceActivity.class);
                intent.putExtra("staffPk", id);
                intent.putExtra("staff_name", staff.getName());
                intent.putExtra("staff_image", staff.getImage());
                intent.putExtra("staff_dep", staff.getDepartment());
                startActivityForResult(intent, 203);
        });

        mProgressView = (ProgressBar) findViewById(R.id.progress_indicator);
        // From API 23 the colour is resolved through the app theme; older versions use the
        // getColor call without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mProgressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark,getApplicationContext().getTheme()), PorterDuff.Mode.MULTIPLY);
        } else {
            mProgressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        }

        //generate list
        staffListAdapter = new StaffListForAttendanceAdapter(this, new ArrayList());
        staffListView.setAdapter(staffListAdapter);

        //set infinite scroll listener
        staffListView.setOnScrollListener(new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                if(hasMoreData){
                    performSearch(false);
                }
            }
        });
    }

    /**
     * Shows either the spinner or the form, never both at once.
     */
    protected void showProgressView(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        appForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Any return from the attendance screen, whatever its request or result code, passes RESULT_OK
     * up and closes this search.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * With clean, empties the list and resets paging before fetching. A blank query sends nothing
     * and hides the spinner, so clearing the text leaves an empty list.
     */
    private void performSearch(boolean clean) {
        String query = searchTextView.getText().toString().trim();
        if(clean){
            staffListAdapter.clear();
            staffListAdapter.notifyDataSetChanged();
            page = 0;
            hasMoreData = true;
        }
        if (query.trim().length() > 0) {
            fetchData(query, clean);
        } else {
            showProgressView(false);
        }
    }

    /**
     * Makes the toolbar the action bar, with an empty title and subtitle.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            toolbar.setSubtitle("");
        }
    }

    /**
     * searching is true only for a fresh search, which alone shows and hides the spinner and
     * checks the text again.
     */
    private void fetchData(final String searchText, final boolean searching) {

        User user = Util.getUser(this);
        AppService service = ServiceLoader.createService(AppService.class);
        // The offset uses page before the increment: page 0 asks for rows 0 to 7, page 1 for rows
        // 8 to 15.
        Call<ResponseBody> call = service.allStaffs("mobile", user.getToken(), -1l, page * pageSize, pageSize, searchText);
        // Recorded before sending, so the reply to any earlier request fails the check in success.
        pageCall = call;
        // Moved on at send time, so page is 1 while the first page's reply is handled.
        page++;
        if(searching){
            showProgressView(true);
        }
        call.enqueue(new CallbackHandler<Staff[]>(this, true, Staff[].class) {
            @Override
            protected void failure(Throwable error) {
                // A failure changes no list data, and only a fresh search hides the spinner.
                if(searching){
                    showProgressView(false);
                }
            }

            @Override
            protected void failure(Response<ResponseBody>  response) {
                if(searching){
                    showProgressView(false);
                }
            }
            @Override
            protected void success(Staff [] staffs) {
                if(searching){
                    // A reply for a query the user has since changed is dropped. Only new searches
                    // check the text; any reply to a request since replaced is dropped below.
                    if(!SearchStaffForAttendanceActivity.this.searchTextView.getText().toString().trim().equals(searchText))
                        return;
                    showProgressView(false);
                }
                if (call != pageCall)
                    return;

                if (staffs != null && staffs.length > 0) {
                    staffListAdapter.addAll(Arrays.asList(staffs));
                    staffListAdapter.notifyDataSetChanged();
                    // A full page of 8 rows leaves paging on; a page of 5 ends it.
                    hasMoreData = pageSize == staffs.length;
                }else if(page == 1){
                    Toast.makeText(SearchStaffForAttendanceActivity.this, "No staffs found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
