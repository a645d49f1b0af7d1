/*
 * Lists the stored student's per-subject lecture attendance and adds a TOTAL footer that sums
 * lectures attended and delivered into a percentage. Loading starts in onPostCreate; a non-empty
 * reply fills the adapter and adds the footer, an empty one shows a toast. onRestart clears the
 * rows and removes the stored footer before loading again, so coming back to the screen replaces
 * the list rather than adding a second copy of the rows and footer.
 */
package com.renrira.ssms.student;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.adapter.StudentAttendanceSummaryAdapter;
import com.renrira.ssms.student.model.Lecture;
import com.renrira.ssms.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class StudentAttendanceSummaryActivity extends BaseActivity {

    private StudentAttendanceSummaryAdapter mAdapter;
    private Toast mToast;
    private ListView listView;
    /**
     * Kept so onRestart can remove the footer added by the previous load.
     */
    private View footerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_layout);

        listView = (ListView) findViewById(R.id.list_view_list);

        mAdapter = new StudentAttendanceSummaryAdapter(this, new ArrayList<>());
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // First load of the list, with the progress indicator.
        fetchData(true);
    }

    /**
     * Each callback hides the progress indicator only when this call showed it.
     */
    private void fetchData(final boolean showProgress) {

        final Student student = Util.getStudent(this);
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<ZResponse> call = appService.attendanceSubjectMonthWise("mobile",
                student.getToken());

        if (showProgress) {
            showProgress(true);
        }
        call.enqueue(new CallbackHandlerImpl<Lecture[]>(StudentAttendanceSummaryActivity.this, true,
                true, Lecture[].class) {
            @Override
            protected void failure(Throwable throwable) {
                if (showProgress) {
                    showProgress(false);
                }
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                if (showProgress) {
                    showProgress(false);
                }
            }

            @Override
            protected void success(Lecture[] data) {
                if (showProgress) {
                    showProgress(false);
                }
                // Without data no footer is added, so the list is left empty apart from the toast.
                if (data != null && data.length > 0) {
                    mAdapter.addAll(new ArrayList<>(Arrays.asList(data)));
                    // One footer is added per successful load; onRestart removes it before the
                    // next load adds another.
                    listView.addFooterView(getTotalFooterView(data));
                } else {
                    mToast = Toast.makeText(getBaseContext(), "Data Not Found", Toast.LENGTH_LONG);
                    mToast.show();
                }
            }
        });
    }


    /**
     * Reuses the row layout for the footer, restyled with a tinted background, bold "TOTAL" label
     * and blue figures, and keeps it in footerView.
     */
    private View getTotalFooterView(Lecture[] lectures) {

        footerView = LayoutInflater.from(this)
                .inflate(R.layout.student_attendence_summary_item, listView, false);

        footerView.findViewById(R.id.lecture_background).setBackgroundColor(ContextCompat
                .getColor(this, R.color.color_primary_50_percent));

        TextView lectureName = (TextView) footerView.findViewById(R.id.lecture_name);
        TextView lectureAttended = (TextView) footerView.findViewById(R.id.lecture_attended);

        lectureName.setText("TOTAL");

        lectureName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        lectureName.setTypeface(lectureName.getTypeface(), Typeface.BOLD);
        lectureAttended.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        lectureAttended.setTypeface(lectureAttended.getTypeface(), Typeface.NORMAL);
        lectureAttended.setTextColor(ContextCompat.getColor(this, R.color.material_blue_800));

        int lecDelCount = 0;
        int lecAttCount = 0;

        // Sums delivered and attended lecture counts over every subject row.
        for (Lecture lecture : lectures) {
            lecDelCount += Integer.valueOf(lecture.getLecture_delivered());
            lecAttCount += Integer.valueOf(lecture.getLecture_attended());
        }

        // Percentage with decimals; zero when no lectures were delivered
        double totPercent = lecDelCount > 0 ? (lecAttCount * 100.0) / lecDelCount : 0;

        // For example 45 attended of 50 delivered prints "45/50 (90%)"; 2 of 3 gives 66.666…,
        // which ".##" rounds to "66.67".
        lectureAttended.setText(lecAttCount + "/" + lecDelCount + " (" + new DecimalFormat(".##").format(totPercent) + "%)");
        return footerView;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears the old rows and footer so the reload below does not duplicate them.
        mAdapter.clear();
        listView.removeFooterView(footerView);
        fetchData(true);
    }
}
