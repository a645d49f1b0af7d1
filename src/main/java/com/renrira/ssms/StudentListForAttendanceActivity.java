/*
 * Lists the students of one class section chosen in a spinner, and opens a student's attendance
 * screen when a row is tapped. loadClassSections fills the spinner, and each selection clears the
 * list and makes fetchData load from the first page; later pages arrive as the list scrolls.
 * fetchData, the spinner handler and onRestart share page, pageSize, hasMoreData and pageCall, and
 * onRestart reloads whenever the activity returns to view. Of the options extra, only editable is
 * kept and passed to the search screen.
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
import com.renrira.ssms.adapters.StudentListForAttendanceAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.ClassSection;
import com.renrira.ssms.model.Student;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.StudentAttendanceActivity;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StudentListForAttendanceActivity extends BaseActivity {
    private StudentListForAttendanceAdapter studentListAdapter;
    private Spinner spinner;

    /**
     * Rows per request; a reply with exactly this many rows lets scrolling ask for another page.
     */
    int pageSize = 10;
    /**
     * Next page index. It is incremented when a request is sent, so page == 1 inside a reply marks
     * the first page.
     */
    int page = 0;
    /**
     * Checked by the scroll listener, and cleared once a non-empty reply is shorter than pageSize.
     */
    boolean hasMoreData = true;
    /**
     * The latest page request. A reply to an earlier one, sent before the list was reset, is dropped.
     */
    private Call<ResponseBody> pageCall;

    /**
     * Taken from the options extra and forwarded only to the search screen; it stays false when
     * the key is absent.
     */
    private boolean editable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);

        setupGenericToolbar("STUDENTS");
        setupDrawer();

        Intent intent = getIntent();
        String optionsJson = intent.getStringExtra("options");
        JsonObject options = Util.convert(optionsJson, JsonObject.class);
        if (options != null) {
            JsonElement editableElement = options.get("editable");
            JsonElement showCredentialElement = options.get("show_credential");

            if (editableElement != null) {
                editable = editableElement.getAsBoolean();
            }
            if (showCredentialElement != null) {
                showCredentialElement.getAsBoolean();
            }
        }

        spinner = findViewById(R.id.class_section);
        StickyListHeadersListView listView = findViewById(R.id.student_list);

        listView.setFitsSystemWindows(true);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped item is cast to Student so that its name, image and class name can go to
            // the attendance screen, with the row id as student_pk.
            Student student = (Student) parent.getItemAtPosition(position);
            Intent studentAttendanceIntent = new Intent(this, StudentAttendanceActivity.class);
            studentAttendanceIntent.putExtra("student_pk", id);
            studentAttendanceIntent.putExtra("student_name", student.getName());
            studentAttendanceIntent.putExtra("student_image", student.getImage());
            studentAttendanceIntent.putExtra("student_class", student.getClassName());
            startActivityForResult(studentAttendanceIntent, 203);
        });
        studentListAdapter = new StudentListForAttendanceAdapter(this, new ArrayList<>());
        listView.setAdapter(studentListAdapter);
        // Fetches the next page as the user nears the end of the list. The listener's own page
        // argument is unused; fetchData counts pages itself.
        listView.setOnScrollListener(new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                if (hasMoreData)
                    fetchData(false);
            }
        });

        // Any section change, including the one reported when loadClassSections sets the spinner's
        // adapter, empties the list and refetches from page 0 with progress shown.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                studentListAdapter.clear();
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
        // Contact and credential display are turned off for the search screen here, whatever the
        // options extra says.
        searchView.setOnClickListener(v -> {
            Intent searchIntent = new Intent(getBaseContext(), SearchStudentActivity.class);
            searchIntent.putExtra("show_contact", false);
            searchIntent.putExtra("editable", editable);
            searchIntent.putExtra("student_list_for_profile", false);
            searchIntent.putExtra("show_credential", false);
            startActivity(searchIntent);
        });
        loadClassSections();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onRestart, which runs on every return, reloads the list from the first page.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        studentListAdapter.clear();
        studentListAdapter.notifyDataSetChanged();
        page = 0;
        pageSize = 10;
        hasMoreData = true;
        fetchData(true);
    }

    /**
     * Loads the class sections into the spinner. On success and on either failure path the
     * progress shown at the start is hidden.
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

                // Overriding getItemId makes the spinner's selected item id the section pk, which
                // fetchData sends to the server.
                ArrayAdapter<ClassSection> adapter = new ArrayAdapter<ClassSection>(StudentListForAttendanceActivity.this, android.R.layout.simple_spinner_item, classSections) {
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
     * Sends a request for the current page and advances page at once. Example: page 1 with
     * pageSize 10 asks for offset 10, limit 10.
     */
    private void fetchData(final boolean showProgress) {
        User user = Util.getUser(this);
        AppService service = ServiceLoader.createService(AppService.class);

        // With no stored user the request goes out with a null token.
        String authToken = null;
        if (user != null)
            authToken = user.getToken();

        long class_section_pk = spinner.getSelectedItemId();

        Call<ResponseBody> call = service.students("mobile", authToken, class_section_pk, page * pageSize, pageSize, null);
        // Holds the newest request, so replies to requests made before a reset can be recognised
        // and ignored.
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
                // Progress is already hidden by this point, so a dropped reply can't leave the
                // spinner up.
                if (call != pageCall)
                    return;

                if (students != null && students.length > 0) {
                    studentListAdapter.addAll(Arrays.asList(students));
                    studentListAdapter.notifyDataSetChanged();
                    // A full page of 10 keeps loading on; a shorter one, say 4, stops further
                    // requests.
                    hasMoreData = pageSize == students.length;
                } else {
                    // The "No students found." toast is shown only when the first page comes back
                    // empty.
                    if (page == 1)
                        Toast.makeText(StudentListForAttendanceActivity.this, "No students found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
