/*
 * Lists exams through TestListActivity's fetch hook. A tap first loads the exam's student results
 * with a second request. It then opens the marks screen with those results and the exam's lock,
 * pks, class, name and maximum marks, expecting a result under EXAM_RESULT_REQUEST_CODE.
 */
package com.renrira.ssms;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renrira.ssms.model.ExamResult;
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

/**
 * The exams of the class sections; a tap loads the exam's students and their marks and opens
 * UploadExamResultMarksActivity.
 */
public class ExamListActivity extends TestListActivity {

    @Override
    protected Call<ResponseBody> fetch(AppService service, String token) {
        return service.exams("mobile", token);
    }

    @Override
    protected void open(JsonObject exam) {
        // Progress is shown here and hidden by hand on each of the three outcomes below.
        showProgress(true);
        // Creates a fresh service, because the one passed to fetch is not kept.
        ServiceLoader.createService(AppService.class).examStudents("mobile", Util.getUser(this).getToken(), exam.get("pk").getAsLong())
                .enqueue(new CallbackHandler<ExamResult[]>(this, true, ExamResult[].class) {
                    @Override
                    protected void success(ExamResult[] results) {
                        hideProgress();
                        Intent intent = new Intent(ExamListActivity.this, UploadExamResultMarksActivity.class);
                        // Results are copied into an ArrayList because the extra takes one, with
                        // each ExamResult passed as a Parcelable.
                        intent.putParcelableArrayListExtra("exam_list", new ArrayList<>(Arrays.asList(results)));
                        // The exam object must hold result_lock, section_pk, class_name, name and
                        // max_marks as well as pk, or these reads fail.
                        intent.putExtra("result_lock", exam.get("result_lock").getAsBoolean());
                        intent.putExtra("exam_pk", exam.get("pk").getAsLong());
                        intent.putExtra("section_pk", exam.get("section_pk").getAsLong());
                        intent.putExtra("ClassName", exam.get("class_name").getAsString());
                        intent.putExtra("TestName", exam.get("name").getAsString());
                        intent.putExtra("MaxMarks", exam.get("max_marks").getAsDouble());
                        startActivityForResult(intent, Constants.EXAM_RESULT_REQUEST_CODE);
                    }

                    @Override
                    protected void failure(Response<ResponseBody> response) {
                        hideProgress();
                    }

                    @Override
                    protected void failure(Throwable throwable) {
                        hideProgress();
                    }
                });
    }
}
