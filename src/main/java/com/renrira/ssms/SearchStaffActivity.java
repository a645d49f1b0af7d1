/*
 * Runs a paged staff search on each text change, 8 results a page. A fresh search clears the list
 * and the paging state, and scrolling near the end fetches the next page while hasMoreData holds.
 * A reply is used only if the typed text still matches its query. The page counter, hasMoreData
 * and the adapter are shared between the text watcher, the scroll listener and each reply.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.renrira.ssms.adapters.InfiniteScrollListener;
import com.renrira.ssms.adapters.StaffListAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Staff;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Searches all staff by name as the user types, 8 a page. A row opens StaffProfileActivity with
 * this screen's extras; coming back from it ends the search with RESULT_OK, so the list reloads.
 */
public class SearchStaffActivity extends BaseActivity {
    /**
     * pageSize is both the request limit and the full-page test.
     */
    private final int pageSize = 8;
    private int page;
    /**
     * hasMoreData is false until a fresh search sets it, so scrolling loads nothing before the
     * first typing.
     */
    private boolean hasMoreData;
    private EditText searchField;
    private StaffListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_student);
        setupGenericToolbar("");
        searchField = findViewById(R.id.search_field);
        searchField.setHint("Search staff");
        adapter = new StaffListAdapter(this, new ArrayList<>(), getIntent().getBooleanExtra("show_contact", false));
        StickyListHeadersListView list = findViewById(R.id.student_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, StaffProfileActivity.class);
            // All extras of this screen are passed on to StaffProfileActivity.
            intent.putExtras(getIntent());
            // The adapter's row id is passed as staff_pk.
            intent.putExtra("staff_pk", id);
            // Request code 203 is not checked in onActivityResult.
            startActivityForResult(intent, 203);
        });
        // The listener's own page argument is ignored, and this activity's page counter sets the
        // offset.
        list.setOnScrollListener(new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                if (hasMoreData) {
                    search(false);
                }
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts the search from page 0.
                search(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the profile screen, even a cancel, ends this screen with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    private void search(boolean fresh) {
        String query = searchField.getText().toString().trim();
        // A fresh search empties the list and resets paging before the empty-query check, so
        // clearing the field empties the list.
        if (fresh) {
            adapter.clear();
            page = 0;
            hasMoreData = true;
        }
        // An empty or all-space query sends no request.
        if (query.isEmpty()) {
            return;
        }
        AppService service = ServiceLoader.createService(AppService.class);
        // Post-increment: the first call asks for offset 0 and leaves page at 1, and the next asks
        // for offset 8. page advances at send time, so a failed request's offset is not asked for
        // again.
        service.allStaffs("mobile", Util.getUser(this).getToken(), -1L, pageSize * page++, pageSize, query)
                .enqueue(new CallbackHandler<Staff[]>(this, true, Staff[].class) {
                    @Override
                    protected void success(Staff[] staffs) {
                        // a reply to a query the user has since changed is dropped
                        if (query.equals(searchField.getText().toString().trim())) {
                            adapter.addAll(Arrays.asList(staffs));
                            // hasMoreData changes only for a matching reply. A dropped reply
                            // leaves the state that the newer search has already reset.
                            hasMoreData = staffs.length == pageSize;
                        }
                    }

                    @Override
                    protected void failure(Response<ResponseBody> response) {
                    }

                    @Override
                    protected void failure(Throwable throwable) {
                    }
                });
    }
}
