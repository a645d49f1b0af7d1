/*
 * A text watcher clears the list and starts a search at offset 0 for each change. The scroll
 * listener asks for further pages while the last reply was full. Every reply is checked against
 * the current field text before it is shown. A tapped row opens either the 360 view or the
 * attendance screen, with extras chosen by that route. The page counter and hasMoreData are shared
 * between the watcher, the scroll listener and the replies.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.renrira.ssms.adapters.InfiniteScrollListener;
import com.renrira.ssms.adapters.StudentListAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.model.Student;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.StudentAttendanceActivity;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;
import retrofit2.Response;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Searches all sections' students as the name is typed, 10 a page, and opens the picked student:
 * the 360 view ("student_360_view" or "student_list_for_profile", with "editable", "show_contact",
 * "show_credential"), otherwise the student's attendance. Replies for an older text are dropped.
 */
public class SearchStudentActivity extends BaseActivity {
    /**
     * PAGE_SIZE is the request limit and the full-page test.
     */
    private static final int PAGE_SIZE = 10;
    private StudentListAdapter adapter;
    private EditText searchField;
    private int page;
    /**
     * hasMoreData stays false until a reply brings a full page of 10.
     */
    private boolean hasMoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_student);
        setupGenericToolbar("Search Student");
        Intent extras = getIntent();
        boolean showContact = extras.getBooleanExtra("show_contact", false);
        // Either extra being set sends taps to the 360 view.
        boolean profile = extras.getBooleanExtra("student_360_view", false) || extras.getBooleanExtra("student_list_for_profile", false);
        setProgressBarView(findViewById(R.id.progress_indicator));
        setHideableView(findViewById(R.id.app_form));
        searchField = findViewById(R.id.search_field);
        StickyListHeadersListView listView = findViewById(R.id.student_list);
        adapter = new StudentListAdapter(this, new ArrayList<>(), showContact, profile);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The student object gives the name, image and class that the attendance route needs.
            Student student = (Student) parent.getItemAtPosition(position);
            Intent intent = new Intent(this, profile ? Student360ViewActivity.class : StudentAttendanceActivity.class);
            // The row id becomes student_pk on both routes.
            intent.putExtra("student_pk", id);
            // The 360 view gets permission flags, while the attendance screen gets display data.
            if (profile) {
                intent.putExtra("editable", extras.getBooleanExtra("editable", false));
                intent.putExtra("show_contact", showContact);
                intent.putExtra("show_credential", extras.getBooleanExtra("show_credential", false));
            } else {
                intent.putExtra("student_name", student.getName());
                intent.putExtra("student_image", student.getImage());
                intent.putExtra("student_class", student.getClassName());
            }
            startActivity(intent);
        });
        listView.setOnScrollListener(new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                // Passes the untrimmed text, the same form that afterTextChanged sends, so the
                // stale-reply check compares like with like.
                if (hasMoreData) search(searchField.getText().toString());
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
                // Resetting hasMoreData to false stops the scroll listener from asking for a
                // second page before the first reply arrives.
                adapter.clear();
                page = 0;
                hasMoreData = false;
                // Text of only spaces clears the list without sending a request.
                if (s.toString().trim().length() > 0) {
                    showProgressBar(true);
                    search(s.toString());
                }
            }
        });
    }

    private void search(String query) {
        AppService service = ServiceLoader.createService(AppService.class);
        // For example, the first call sends offset 0 and sets page to 1, and the next sends offset
        // 10. page advances even if the request later fails.
        int offset = page++ * PAGE_SIZE;
        service.students("mobile", Util.getUser(this).getToken(), -1L, offset, PAGE_SIZE, query)
                .enqueue(new CallbackHandler<Student[]>(this, true, Student[].class) {
                    @Override
                    protected void success(Student[] students) {
                        // A reply for older text is dropped without touching the progress bar or
                        // the list.
                        if (!query.equals(searchField.getText().toString())) {
                            return;
                        }
                        showProgressBar(false);
                        adapter.addAll(Arrays.asList(students));
                        // A short page, for example 4 of 10, stops further loading.
                        hasMoreData = students.length == PAGE_SIZE;
                    }

                    @Override
                    protected void failure(Response<ResponseBody> response) {
                        showProgressBar(false);
                    }

                    @Override
                    protected void failure(Throwable throwable) {
                        showProgressBar(false);
                    }
                });
    }
}
