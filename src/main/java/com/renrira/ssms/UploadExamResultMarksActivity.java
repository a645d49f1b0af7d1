/*
 * Lets a user enter exam marks for a list of students received through the launching intent, check
 * every row, and post all of them as one JSON payload. onCreate reads the list and the lock flag,
 * then settingLayout builds the header and the adapter. The Upload button runs dismissKeyboard and
 * validate, then either uploadResult or an error dialog that refreshes the first bad row. When
 * results are locked the button is hidden, so nothing can be uploaded. On a successful upload the
 * activity returns RESULT_OK to its caller and finishes.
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
import com.renrira.ssms.adapters.UploadExamMarksAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.DataCallback;
import com.renrira.ssms.model.ExamResult;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UploadExamResultMarksActivity extends BaseActivity {

    private UploadExamMarksAdapter uploadMarksAdapter;
    /**
     * Read from the "MaxMarks" extra, 0 when absent; shown in the header and passed to the adapter
     * and to every validity check.
     */
    private double MaxMarks;
    /**
     * Taken from extras, defaulting to 0, and sent at the top level of the upload payload.
     */
    private long sectionPk, examPk;
    /**
     * Rows from the "exam_list" extra; the same list is handed to the adapter and later read back
     * by validate and uploadResult.
     */
    private ArrayList<ExamResult> examList;
    private TextView testName, textViewMarks;
    private RecyclerView recyclerView;
    private TextView okButton;

    /**
     * True unless the caller passes "result_lock" as true, because the lock extra defaults to
     * false and is negated.
     */
    private boolean uploadExamResult;

    /**
     * Index of the first row that failed validation, or -1 until a failure is found; the click
     * handler reads it only after validate returns false.
     */
    private int indexOfInvalidRow = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_exam_result_marks);
        Intent intent = getIntent();
        examList = intent.getParcelableArrayListExtra("exam_list");
        uploadExamResult = !intent.getBooleanExtra("result_lock", false);
        settingLayout();
    }

    /**
     * Asks the input method manager to hide the keyboard for the focused view's window, then
     * clears that view's focus; does nothing when no view has focus.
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
        setupGenericToolbar("Upload Exam Result");
        textViewMarks = (TextView) findViewById(R.id.marks_from);
        testName = (TextView) findViewById(R.id.test_name);
        okButton = (TextView) findViewById(R.id.ok_action);
        View headerView = findViewById(R.id.list_header);
        // No grouping and no forced fraction digits, so 45.0 formats as "45" and 1000 as "1000"
        // rather than "1,000".
        DecimalFormat numberFormat = new DecimalFormat();
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setGroupingUsed(false);
        okButton.setText("Upload");
        if (uploadExamResult) {
            okButton.setOnClickListener(view -> {
                dismissKeyboard();
                boolean valid = validate();
                if (valid) {
                    uploadResult();
                } else if (indexOfInvalidRow >= 0 && indexOfInvalidRow < examList.size()) {
                    Handler handler = new Handler();
                    // Posting to the current thread's looper defers the refresh of the bad row
                    // until the click handling has returned.
                    handler.post(() -> uploadMarksAdapter.notifyItemChanged(indexOfInvalidRow));
                    MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(UploadExamResultMarksActivity.this);
                    materialAlertDialogBuilder.setTitle("Error");
                    materialAlertDialogBuilder.setMessage("Some marks fields are invalid");
                    materialAlertDialogBuilder.setNegativeButton("OK", (dialog, which) -> dialog.dismiss());
                    materialAlertDialogBuilder.show();
                }
            });
        } else {
            okButton.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        examPk = intent.getLongExtra("exam_pk", 0);
        sectionPk = intent.getLongExtra("section_pk", 0);
        // A missing extra is concatenated as the text "null".
        testName.setText(intent.getStringExtra("ClassName") + " (" + intent.getStringExtra("TestName") + ")");
        MaxMarks = intent.getDoubleExtra("MaxMarks", 0);
        textViewMarks.setText("Marks (" + MaxMarks + ")");
        recyclerView = (RecyclerView) findViewById(R.id.test_marks_list_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);
        headerView.measure(0, 0);
        // Measures the header with unspecified size and pads the list's top by that height, so the
        // first row starts below the header.
        recyclerView.setPadding(0, headerView.getMeasuredHeight(), 0, 0);
        uploadMarksAdapter = new UploadExamMarksAdapter(this, examList, MaxMarks, uploadExamResult, numberFormat);
        recyclerView.setAdapter(uploadMarksAdapter);
    }

    /**
     * Checks rows in order and stops at the first one the adapter rejects, recording its index.
     * Because valid starts false, the result is true only when the list is non-empty and every row
     * passes.
     */
    private boolean validate() {
        boolean valid = false;
        for (int i = 0; i < examList.size(); i++) {
            ExamResult examResult = examList.get(i);
            valid = uploadMarksAdapter.isExamResultValid(examResult, MaxMarks);
            if (!valid) {
                indexOfInvalidRow = i;
                break;
            }
        }
        return valid;
    }

    /**
     * Builds {"exam_pk", "section_pk", "exam_result": [{"marks", "status", "student_pk", "pk"},
     * ...]} and posts it as a string together with the user's token.
     */
    private void uploadResult() {
        JSONObject param = new JSONObject();
        try {
            param.put("exam_pk", examPk);
            param.put("section_pk", sectionPk);
            JSONArray results = new JSONArray();
            for (int i = 0; i < examList.size(); i++) {
                JSONObject examResultMarks = new JSONObject();
                ExamResult examResult = examList.get(i);
                try {
                    examResultMarks.put("marks", Double.valueOf(examResult.getMarks()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                examResultMarks.put("status", examResult.getStatus());
                examResultMarks.put("student_pk", examResult.getStudent_pk());
                examResultMarks.put("pk", examResult.getPk());
                results.put(examResultMarks);
            }
            param.put("exam_result", results);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        showProgress(true);
        User user = Util.getUser(getBaseContext());
        AppService service = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = service.uploadExamResult("mobile", user.getToken(), param.toString());
        showProgress(true);
        // Both failure paths only hide the progress indicator, leaving the screen open with the
        // entered marks.
        call.enqueue(new DataCallback<JsonObject>(getBaseContext()) {
            @Override
            protected void failure(Throwable throwable) {
                showProgress(false);
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                showProgress(false);
            }

            @Override
            protected void success(Response<JsonObject> response) {
                showProgress(false);
                Toast.makeText(UploadExamResultMarksActivity.this, "Result Uploaded Successfully", Toast.LENGTH_LONG).show();
                // Gives the launching activity RESULT_OK before this screen closes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
