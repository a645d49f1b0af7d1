/*
 * Runs a student search screen where each change to the search text clears the list and requests
 * the first page of matching students, and scrolling near the end requests further pages. The text
 * watcher calls performSearch, performSearch calls fetchData, and the success callback appends
 * students to the adapter. The fields page, hasMoreData and pageCall are shared between these
 * steps so that offsets advance and stale replies are dropped. Students already in the adapter's
 * selected list come back checked. The OK button returns that selection to the caller.
 */
package com.renrira.ssms;

import android.app.Activity;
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

import androidx.annotation.Nullable;

import com.renrira.ssms.adapters.InfiniteScrollListener;
import com.renrira.ssms.adapters.SearchStudentContactListAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.Student;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchStudentsContactActivity extends BaseActivity {

    /**
     * Rows per request, and also the test for more data: a reply with exactly 8 rows means another
     * page may exist.
     */
    int pageSize = 8;
    /**
     * Index of the next page to request. fetchData reads it for the offset and then increments it,
     * so it is 1 once the first request is sent.
     */
    int page = 0;
    boolean hasMoreData = true;
    /**
     * The latest page request. A reply to an earlier one, sent before the list was reset, is dropped.
     */
    private Call<ResponseBody> pageCall;
    private EditText searchEditTextView;
    private ProgressBar mProgressView;
    private View appForm;
    private SearchStudentContactListAdapter studentListAdapter;
    private ArrayList<Student> selectedStudent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_students_contact);

        appForm = findViewById(R.id.app_form);
        searchEditTextView = findViewById(R.id.search_field);

        // The caller's current selection is handed to the adapter as its starting selected list.
        // This is null if the caller sent no "contacts" extra.
        selectedStudent = getIntent().getParcelableArrayListExtra("contacts");

        // The action key only hides the keyboard and consumes the action. The search itself is
        // started by the text watcher, so pressing search sends no extra request.
        searchEditTextView.setOnEditorActionListener((v, id, event) -> {
            if (id == EditorInfo.IME_ACTION_SEARCH || id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        });
        searchEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including each typed character, restarts the search from page 0.
                performSearch(true);
            }
        });

        // The current selection goes back under the same "contacts" key with result code
        // SEARCH_STUDENT, not RESULT_OK, so the caller has to check for SEARCH_STUDENT.
        findViewById(R.id.ok_action).setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("contacts", studentListAdapter.getSelectedList());
            setResult(Constants.Requests.SEARCH_STUDENT, returnIntent);
            finish();
        });


        mProgressView = findViewById(R.id.progress_indicator);
        // The getColor overload that takes a theme exists only from API 23, so older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mProgressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark, getApplicationContext().getTheme()), PorterDuff.Mode.MULTIPLY);
        } else {
            mProgressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        }

        StickyListHeadersListView listview = findViewById(R.id.student_list);
        listview.setFitsSystemWindows(true);

        studentListAdapter = new SearchStudentContactListAdapter(this, new ArrayList<Student>(), selectedStudent);
        listview.setAdapter(studentListAdapter);
        // The page number passed to loadMore is ignored. The activity's own page counter sets the
        // offset, and nothing is requested once hasMoreData is false.
        listview.setOnScrollListener(new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                if (hasMoreData) {
                    performSearch(false);
                }
            }
        });
    }

    /**
     * A new search empties the adapter and resets paging before anything is fetched. Text that is
     * only whitespace fetches nothing and just hides the progress view, which leaves the list
     * empty. newSearch is passed on as showProgress, so only first pages show the spinner.
     */
    private void performSearch(boolean newSearch) {
        String searchText = searchEditTextView.getText().toString().trim();
        if (newSearch) {
            studentListAdapter.clear();
            studentListAdapter.notifyDataSetChanged();
            page = 0;
            hasMoreData = true;
        }
        if (searchText.trim().length() > 0) {
            fetchData(searchText, newSearch);
        } else {
            showProgressView(false);
        }
    }

    protected void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            toolbar.setSubtitle("");
        }
    }

    @Override
    protected void setupDrawer() {
    }


    /**
     * The spinner and the form are shown in turn, never both.
     */
    protected void showProgressView(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        appForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void fetchData(final String searchText, final boolean showProgress) {
        User user = Util.getUser(this);
        AppService appService = ServiceLoader.createService(AppService.class);

        // The offset is page times pageSize. For example, with page 2 the offset is 16 and 8 rows
        // are asked for, and page then becomes 3.
        Call<ResponseBody> call = appService.students("mobile", user.getToken(), -1L, page * pageSize, pageSize, searchText);
        // The call is recorded before it is queued so that success can tell whether a newer
        // request has replaced it.
        pageCall = call;
        page++;

        if (showProgress) {
            showProgressView(true);
        }
        call.enqueue(new CallbackHandler<Student[]>(SearchStudentsContactActivity.this, true, Student[].class) {

            @Override
            protected void failure(Throwable t) {
                if (showProgress) {
                    showProgressView(false);
                }
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                if (showProgress) {
                    showProgressView(false);
                }
            }

            @Override
            protected void success(Student[] data) {
                if (showProgress) {
                    // Ignore results of a search whose text has since changed
                    String currentSearchText = searchEditTextView.getText().toString().trim();
                    if (!currentSearchText.equals(searchText)) {
                        return;
                    }
                    showProgressView(false);
                }
                // Any reply whose call is no longer the latest is dropped. For example, a scroll
                // request for "an" that is still in flight when the user types "ann" is discarded,
                // because the new search set a new pageCall.
                if (call != pageCall) {
                    return;
                }
                // For example, 8 rows sets this to true and 5 rows sets it to false, which stops
                // further scroll loads.
                hasMoreData = (pageSize == data.length);
                if (data.length > 0) {
                    for (Student st : data) {
                        // Rows whose pk matches a selected student are checked. This keeps a
                        // selection visible when the same student shows up again in a new search.
                        for (Student selectedStudent : studentListAdapter.getSelectedList()) {
                            if (selectedStudent.getPk() == st.getPk()) {
                                st.setChecked(true);
                            }
                        }
                    }
                    studentListAdapter.addAll(Arrays.asList(data));
                    studentListAdapter.notifyDataSetChanged();
                } else {
                    // page has already been incremented, so 1 means the first page came back
                    // empty. An empty later page shows no message.
                    if (page == 1) {
                        Toast.makeText(SearchStudentsContactActivity.this, "No students found.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

}
