/*
 * Loads the marks list for one test by its pk and shows each student's row through
 * UploadMarksAdapter, checked against the MaxMarks from the intent. When upload_class_test_result
 * is true, the OK button validates the rows through the adapter. If a row is invalid, that row is
 * refreshed and an error dialog is shown; otherwise all rows are posted as one JSON string. In
 * read-only mode the OK button is hidden and the adapter is told so.
 */
package com.renrira.ssms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonObject;
import com.renrira.ssms.adapters.UploadMarksAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.DataCallback;
import com.renrira.ssms.model.WeeklyTestResult;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UploadMarksActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private UploadMarksAdapter uploadMarksAdapter;
    private List<WeeklyTestResult> weeklyTestResults;
    /**
     * Upper limit for a mark, taken from the MaxMarks extra (0.0 if absent); it is shown in the
     * header and used in row validation.
     */
    private double MaxMarks;
    private TextView textViewMarks, testName, okButton;
    private boolean uploadClassTestResult;
    /**
     * Index of the first row that failed validate; it starts at -1.
     */
    private int indexOfInvalidRow = -1, testPk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_marks);

        weeklyTestResults = new ArrayList<>();

        // A missing extra means upload mode, with the OK button active.
        uploadClassTestResult = getIntent().getBooleanExtra("upload_class_test_result", true);



        settingLayout();
    }


    /**
     * Hides the soft keyboard and clears focus from whichever view has it; the OK handler calls it
     * before validating.
     */
    private void dismissKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            view.clearFocus();
        }
    }



    private void settingLayout() {
        setupGenericToolbar("Upload Result");
        textViewMarks = findViewById(R.id.marks_from);
        testName = findViewById(R.id.test_name);
        okButton = findViewById(R.id.ok_action);
        View header = findViewById(R.id.list_header);

        if (uploadClassTestResult) {
            okButton.setOnClickListener(v -> {
                dismissKeyboard();
                if (validate()) {
                    uploadResult();
                } else if (indexOfInvalidRow >= 0 && indexOfInvalidRow < weeklyTestResults.size()) {
                    // The change notice is posted rather than called directly, so the adapter
                    // rebinds that row on a later pass of the main loop.
                    Handler handler = new Handler();
                    handler.post(() -> {
                        uploadMarksAdapter.notifyItemChanged(indexOfInvalidRow);
                    });
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    builder.setTitle("Error");
                    builder.setMessage("Some marks fields are invalid");
                    builder.setNegativeButton("OK", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.show();
                }
            });
        } else {
            okButton.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        // pk selects the test, ClassName and TestName form the title line, and MaxMarks sets the
        // limit.
        testPk = intent.getIntExtra("pk", 0);
        String className = intent.getStringExtra("ClassName");
        String testName = intent.getStringExtra("TestName");
        this.testName.setText(className + " (" + testName + ")");
        MaxMarks = intent.getDoubleExtra("MaxMarks", 0.0);
        textViewMarks.setText("Marks (" + MaxMarks + ")");
        recyclerView = findViewById(R.id.test_marks_list_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);

        // The header is measured with UNSPECIFIED specs before layout, and its height becomes the
        // list's top padding so the first rows start below it.
        header.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        recyclerView.setPadding(0, header.getMeasuredHeight(), 0, 0);
        showProgress(true);

        User user = Util.getUser(getBaseContext());
        AppService appService = ServiceLoader.createService(AppService.class);
        // The adapter is created only when the results arrive, over a new ArrayList copy of them
        // that validate and uploadResult later read.
        appService.weeklyTestResult("mobile", user.getToken(), testPk).enqueue(new CallbackHandler<WeeklyTestResult[]>(this, true, WeeklyTestResult[].class) {
            @Override
            protected void failure(Throwable throwable) {
                showProgress(false);
            }

            @Override
            protected void failure(retrofit2.Response<ResponseBody> res) {
                showProgress(false);
            }

            @Override
            protected void success(WeeklyTestResult[] studentResults) {
                showProgress(false);
                weeklyTestResults = new ArrayList<>(Arrays.asList(studentResults));
                uploadMarksAdapter = new UploadMarksAdapter(UploadMarksActivity.this, weeklyTestResults, MaxMarks, uploadClassTestResult);
                recyclerView.setAdapter(uploadMarksAdapter);
                uploadMarksAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Checks the rows in order and stops at the first one the adapter rejects, recording its
     * index. Example: rows valid, valid, invalid give indexOfInvalidRow 2 and a result of false.
     */
    private boolean validate() {
        boolean valid = false;
        for (int i = 0; i < weeklyTestResults.size(); i++) {
            WeeklyTestResult result = weeklyTestResults.get(i);
            valid = uploadMarksAdapter.isWeeklyTestResultValid(result, MaxMarks);
            if (!valid) {
                indexOfInvalidRow = i;
                break;
            }
        }
        return valid;
    }

    /**
     * Builds {test_pk, student_array:[{marks, status, student_pk, pk}, ...]} from every row and
     * sends it as a string. On success the caller gets RESULT_OK and the screen closes.
     */
    private void uploadResult() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("test_pk", testPk);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < weeklyTestResults.size(); i++) {
                JSONObject resultObject = new JSONObject();
                WeeklyTestResult result = weeklyTestResults.get(i);

                resultObject.put("marks", result.getMarks());
                resultObject.put("status", result.getStatus());
                resultObject.put("student_pk", result.getStudent_pk());
                resultObject.put("pk", result.getPk());
                jsonArray.put(resultObject);
            }
            jsonObject.put("student_array", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgress(true);

        User user = Util.getUser(getBaseContext());
        AppService appService = ServiceLoader.createService(AppService.class);

        Call<JsonObject> call = appService.uploadWeeklyTestResult("mobile", user.getToken(), jsonObject.toString());
        showProgress(true);
        call.enqueue(new DataCallback<JsonObject>(getBaseContext()) {
            @Override
            protected void failure(Throwable t) {
                showProgress(false);
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                showProgress(false);
            }

            @Override
            protected void success(Response<JsonObject> response) {
                showProgress(false);
                Toast.makeText(UploadMarksActivity.this, "Result Uploaded Successfully", Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
