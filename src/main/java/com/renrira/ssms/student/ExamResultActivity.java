/*
 * The request starts in onPostCreate, after onCreate has set the layout and assigned listView, so
 * the callbacks can draw into the list. A successful response hides the progress, marks the
 * exam-result notification as seen, caches the array and then shows it. A network failure falls
 * back to the cached array when one exists. A server error response only hides the progress. Both
 * the fresh and cached paths go through updateExamResult, so they share the same empty-list
 * handling.
 */
package com.renrira.ssms.student;

import android.os.Bundle;
import android.widget.Toast;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.adapter.ExamResultListAdapter;
import com.renrira.ssms.student.model.StudentExamResult;
import com.renrira.ssms.util.PreferencesUtil;
import com.renrira.ssms.util.Util;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lists the signed-in student's exam results from the server and saves each successful response
 * locally under a per-student key, shown when the server cannot be reached.
 */
public class ExamResultActivity extends BaseActivity {

    private StickyListHeadersListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
        this.listView = findViewById(R.id.exam_result_list);
        listView.setFitsSystemWindows(true);
        setupGenericToolbar("Exam Result");
    }


    /**
     * Started here rather than in onCreate so the toolbar and list are fully set up before any
     * result can arrive.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        User student = Util.getUser(this);
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ZResponse> call = service.examResult("mobile", student.getToken());
        showProgress(true);
        call.enqueue(new CallbackHandlerImpl<StudentExamResult[]>(this, false, false, StudentExamResult[].class) {
            @Override
            protected void failure(Throwable t) {
                showProgress(false);
                // A null default means that no earlier successful response was saved for this
                // student. In that case nothing is shown and the screen stays empty.
                StudentExamResult[] cached = PreferencesUtil.readObject(StudentExamResult[].class, ExamResultActivity.this, getKey(), null);
                if (cached != null) {
                    updateExamResult(cached);
                }
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                showProgress(false);
            }

            @Override
            protected void success(StudentExamResult[] exams) {
                showProgress(false);
                student.updateNotificationStatus(getApplicationContext(), "ExamResult");
                // Written before display, so the next offline open shows this latest list even if
                // rendering fails.
                PreferencesUtil.writeObject(ExamResultActivity.this, getKey(), exams);
                updateExamResult(exams);
            }
        });
    }

    private void updateExamResult(StudentExamResult[] exams) {
        // An empty array, from the server or from the cache, produces a toast and leaves any
        // adapter already set on the list unchanged.
        if (exams == null || exams.length <= 0) {
            Toast.makeText(this, "No exam scheduled till now.", Toast.LENGTH_SHORT).show();
        } else {
            ExamResultListAdapter adapter = new ExamResultListAdapter(this, Arrays.asList(exams));
            listView.setAdapter(adapter);
        }

    }

    /**
     * The key is scoped to the student's pk, so pk 42 gives "exam_result-42". Different students
     * signed in on the same device therefore never read each other's cached results.
     */
    private String getKey() {
        return "exam_result-" + Util.getStudent(this).getPk();
    }
}
