/*
 * Lists the students of one class section chosen in a spinner, and opens a student's 360 view when
 * a row is tapped. onCreate reads display flags from the JSON "options" extra and hands them to
 * the detail and search screens. loadClassSections fills the spinner, and each selection clears
 * the list and makes fetchData load from the first page. fetchData adds later pages as the list
 * scrolls. The spinner handler, onRestart and fetchData share page, pageSize, hasMoreData and
 * pageCall, and the first two reset these before reloading. Returns from the detail screen either
 * patch one row in place or rebuild the activity.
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
import com.renrira.ssms.adapters.StudentListAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.ClassSection;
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

public class StudentListFor360ViewActivity extends BaseActivity {
    private StudentListAdapter studentListAdapter;
    private Spinner spinner;

    /**
     * Rows per request, and also the test for whether another page may exist: a full page of 10
     * means more may follow.
     */
    int pageSize = 10;
    /**
     * Index of the next page to request. fetchData increments it as soon as it sends, so inside a
     * reply page == 1 means the first page was the one asked for.
     */
    int page = 0;
    /**
     * Gates the scroll listener, and is cleared once a non-empty reply holds fewer rows than
     * pageSize.
     */
    boolean hasMoreData = true;
    /**
     * The latest page request. A reply to an earlier one, sent before the list was reset, is dropped.
     */
    private Call<ResponseBody> pageCall;

    /**
     * Flags from the options extra, passed on to the detail and search screens; showContact also
     * goes to the list adapter. Each keeps its default when its key is absent.
     */
    private boolean editable;
    private boolean showContact = true;
    private boolean showCredential = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);

        setupGenericToolbar("Student 360 View");
        setupDrawer();

        Intent intent = getIntent();
        String optionsJson = intent.getStringExtra("options");
        JsonObject options = Util.convert(optionsJson, JsonObject.class);
        // When no options object is produced, editable stays false and both show flags stay true.
        if (options != null) {
            JsonElement editableElement = options.get("editable");
            JsonElement showContactElement = options.get("show_contact");
            JsonElement showCredentialElement = options.get("show_credential");

            if (editableElement != null) {
                editable = editableElement.getAsBoolean();
            }
            if (showContactElement != null) {
                showContact = showContactElement.getAsBoolean();
            }
            if (showCredentialElement != null) {
                showCredential = showCredentialElement.getAsBoolean();
            }
        }

        spinner = findViewById(R.id.class_section);
        StickyListHeadersListView listView = findViewById(R.id.student_list);

        listView.setFitsSystemWindows(true);


        // The row id the list reports is sent as student_pk. Request code 203 is passed here, but
        // onActivityResult looks only at the result code.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent student360ViewIntent = new Intent(this, Student360ViewActivity.class);
            student360ViewIntent.putExtra("student_pk", id);
            student360ViewIntent.putExtra("editable", editable);
            student360ViewIntent.putExtra("show_contact", showContact);
            student360ViewIntent.putExtra("show_credential", showCredential);
            startActivityForResult(student360ViewIntent, 203);
        });

        studentListAdapter = new StudentListAdapter(this, new ArrayList<>(), showContact, true);
        listView.setAdapter(studentListAdapter);
        // Asks for the next page as the list nears its end. The page argument is ignored because
        // fetchData keeps its own count in the page field.
        listView.setOnScrollListener(new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                if (hasMoreData)
                    fetchData(false);
            }
        });

        // Every selection starts the list over, including the one the spinner reports once
        // loadClassSections installs its adapter: rows are cleared, the counters are reset and the
        // first page is fetched with progress shown.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                studentListAdapter.getItems().clear();
                studentListAdapter.notifyDataSetChanged();
                page = 0;
                hasMoreData = true;
                fetchData(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        TextView searchView = findViewById(R.id.search_view);
        searchView.setOnClickListener(v -> {
            Intent searchIntent = new Intent(getBaseContext(), SearchStudentActivity.class);
            searchIntent.putExtra("show_contact", showContact);
            searchIntent.putExtra("editable", editable);
            searchIntent.putExtra("student_360_view", true);
            searchIntent.putExtra("show_credential", showCredential);
            startActivity(searchIntent);
        });

        loadClassSections();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This branches on the code the detail screen returns, not on the 203 request code. 203
        // patches the matching row in place by pk. EDIT_IMAGE rebuilds the whole activity, which
        // reloads sections and students.
        if (resultCode == 203) {
            // Falls back to -1 when the extra is absent, so the loop then finds no ordinary row to
            // patch and the list is only redrawn.
            long studentPk = data.getLongExtra("student_pk", -1);
            String name = data.getStringExtra("name");
            String mobile = data.getStringExtra("mobile");
            String father_name = data.getStringExtra("father_name");

            // Stops at the first row whose pk matches; only name, mobile and father name are
            // overwritten.
            for (Student student : studentListAdapter.getItems()) {
                if (student.getPk() == studentPk) {
                    student.setName(name);
                    student.setMobile(mobile);
                    student.setFather_name(father_name);

                    break;
                }
            }

            studentListAdapter.notifyDataSetChanged();
        } else if (resultCode == Constants.Requests.EDIT_IMAGE) {
            recreate();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        studentListAdapter.getItems().clear();
        studentListAdapter.notifyDataSetChanged();
        page = 0;
        pageSize = 10;
        hasMoreData = true;
        fetchData(true);
    }

    /**
     * Fetches the user's class sections and installs them in the spinner. The progress shown here
     * is hidden on success and on both failure paths.
     */
    private void loadClassSections() {
        showProgress(true);

        User user = Util.getUser(getBaseContext());

        AppService service = ServiceLoader.createService(AppService.class);

        Call<ResponseBody> classSectionsCall = service.classSections("mobile", user.getToken());

        classSectionsCall.enqueue(new CallbackHandler<ClassSection[]>(this, true, ClassSection[].class) {

            @Override
            protected void failure(Throwable t) {
                showProgress(false);
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                showProgress(false);
            }

            @Override
            protected void success(final ClassSection[] classSections) {
                showProgress(false);

                // getItemId is overridden so that spinner.getSelectedItemId() in fetchData yields
                // the section pk rather than the position.
                ArrayAdapter<ClassSection> adapter = new ArrayAdapter<ClassSection>(StudentListFor360ViewActivity.this, android.R.layout.simple_spinner_item, classSections) {
                    @Override
                    public long getItemId(int position) {
                        return classSections[position].getPk();
                    }
                };
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(adapter);
            }
        });

    }

    /**
     * Requests the next page of the selected section. Example: with page 2 and pageSize 10, the
     * offset is 20 and the limit is 10, and page becomes 3 before the reply arrives.
     */
    private void fetchData(final boolean showProgress) {
        User user = Util.getUser(this);
        AppService service = ServiceLoader.createService(AppService.class);

        // A missing user sends a null token rather than stopping here.
        String authToken = null;
        if (user != null)
            authToken = user.getToken();

        long class_section_pk = spinner.getSelectedItemId();

        Call<ResponseBody> call = service.students("mobile", authToken, class_section_pk, page * pageSize, pageSize, null);
        // Recorded before the request is enqueued, so its reply can check whether it is still the
        // latest one.
        pageCall = call;

        page++;

        if (showProgress)
            showProgress(true);

        call.enqueue(new CallbackHandler<Student[]>(this, true, Student[].class) {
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
            protected void success(Student[] students) {
                if (showProgress)
                    showProgress(false);
                // Progress is hidden before this check, so a dropped reply doesn't leave it
                // showing.
                if (call != pageCall)
                    return;

                if (students != null && students.length > 0) {
                    studentListAdapter.addAll(Arrays.asList(students));
                    studentListAdapter.notifyDataSetChanged();
                    // Example: 10 rows back with pageSize 10 keeps scrolling loads going; 7 rows
                    // ends them.
                    hasMoreData = pageSize == students.length;
                } else {
                    // Only an empty first page shows the toast; an empty later page adds nothing
                    // and stays silent.
                    if (page == 1)
                        Toast.makeText(StudentListFor360ViewActivity.this, "No students found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
