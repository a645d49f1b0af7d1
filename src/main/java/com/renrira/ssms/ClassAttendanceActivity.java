/*
 * Shows per-class attendance for one date, reading display flags from a JSON "options" extra. The
 * list is fetched for today on create and again for each date picked in the dialog. Each response
 * is totalled into five summary counters and handed to ClassAttendanceAdapter together with the
 * date and the flags. globalDate keeps the last requested date, so a RESULT_OK result for request
 * code 1 reloads that same date. The calendar field is shared by the first load and the picker, so
 * the picker opens on the last chosen date.
 */
package com.renrira.ssms;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrira.ssms.adapters.ClassAttendanceAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.ClassAttendance;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ClassAttendanceActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private Calendar calendar;
    private Date fromDate;

    private TextView presentCount;
    private TextView absentCount;
    private TextView leaveCount;
    private TextView totalCount;
    private TextView notMarkedCount;
    private boolean editable;
    private boolean sendSMS;
    private boolean sendNotification;

    /**
     * Last date string passed to fetchData, in yyyy-MM-dd form, reused for the reload in
     * onActivityResult.
     */
    private String globalDate;
    private boolean showRegFirst = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_attendance);
        setupGenericToolbar("Attendance");

        String jsonOptionsStr = getIntent().getStringExtra("options");
        JsonObject optionsJSON = Util.convert(jsonOptionsStr, JsonObject.class);
        // With no options object all four flags stay false. editable keeps its current value when
        // its key is absent, while the other three become false.
        if (optionsJSON != null) {
            editable = optionsJSON.has("editable") ? optionsJSON.get("editable").getAsBoolean() : editable;
            sendSMS = optionsJSON.has("send_sms") && optionsJSON.get("send_sms").getAsBoolean();
            sendNotification = optionsJSON.has("send_notification") && optionsJSON.get("send_notification").getAsBoolean();
            showRegFirst = optionsJSON.has("show_reg_no_first") && optionsJSON.get("show_reg_no_first").getAsBoolean();
        }

        recyclerView = (RecyclerView) findViewById(R.id.list_rv);
        presentCount = (TextView) findViewById(R.id.present_count);
        absentCount = (TextView) findViewById(R.id.absent_count);
        leaveCount = (TextView) findViewById(R.id.leave_count);
        notMarkedCount = (TextView) findViewById(R.id.not_marked_count);
        totalCount = (TextView) findViewById(R.id.total_count);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        View dateView = findViewById(R.id.date_view);
        TextView dateText = (TextView) findViewById(R.id.date);
        calendar = Calendar.getInstance();
        // The picker is seeded from the shared calendar, and its zero-based month matches
        // Calendar.MONTH directly.
        dateView.setOnClickListener(v -> {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                            (view, year, month, dayOfMonth) -> {
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                fromDate = calendar.getTime();
                                dateText.setText(Util.formatDate(fromDate, "EEE, dd MMM yyyy"));
                                // Two formats are used: a weekday-day-month-year string for
                                // display and yyyy-MM-dd for the service request.
                                fetchData(Util.formatDate(fromDate, "yyyy-MM-dd"));
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    );
                    datePickerDialog.show();
                }
        );

        dateText.setText(Util.formatDate(calendar.getTime(), "EEE, dd MMM yyyy"));
        fetchData(Util.formatDate(calendar.getTime(), "yyyy-MM-dd"));
    }

    private void fetchData(String date) {
        // The date is recorded before the request, so a later reload asks for it even if this
        // fetch fails.
        globalDate = date;
        User user = Util.getUser(this);
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ResponseBody> responseBodyCall = service.attendance("mobile", user.getToken(), date);
        showProgress("Fetching Data");
        responseBodyCall.enqueue(new CallbackHandler<JsonObject>(this, true, JsonObject.class) {
            @Override
            protected void failure(Throwable t) {
                ClassAttendanceActivity.this.hideProgress();
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                ClassAttendanceActivity.this.hideProgress();
            }

            @Override
            protected void success(JsonObject data) {
                ClassAttendanceActivity.this.hideProgress();
                // The "Attendance" notification status is updated only after a successful fetch.
                user.updateNotificationStatus(ClassAttendanceActivity.this, "Attendance");
                // The response must hold an "attendance" array; it is re-serialized and parsed
                // into ClassAttendance objects.
                JsonArray attendanceListJson = data.get("attendance").getAsJsonArray();
                ClassAttendance[] classAttendances = Util.convert(attendanceListJson.toString(), ClassAttendance[].class);

                countTotalAttendance(classAttendances);

                // A new adapter is built on each fetch, carrying the fetched date so that row
                // actions apply to that day.
                ClassAttendanceAdapter adapter = new ClassAttendanceAdapter(ClassAttendanceActivity.this, classAttendances, date, editable, sendSMS, sendNotification, showRegFirst);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * Sums the string counts of all classes. For a taken class with 30 students, 20 present, 5
     * absent and 2 on leave, not-marked grows by 30-(20+5+2)=3. For a class not yet taken, all its
     * students count as not marked. Every class adds its student count to the total. A non-numeric
     * count makes Integer.parseInt throw NumberFormatException, and an empty array shows zeros
     * everywhere.
     */
    private void countTotalAttendance(ClassAttendance[] classAttendances) {
        int presentTotal = 0;
        int absentTotal = 0;
        int leaveTotal = 0;
        int notMarkedTotal = 0;
        int total = 0;
        for (ClassAttendance attendance : classAttendances) {
            if (attendance.isAttendance_taken()) {
                presentTotal += Integer.parseInt(attendance.getPresent_count());
                absentTotal += Integer.parseInt(attendance.getAbsent_count());
                leaveTotal += Integer.parseInt(attendance.getLeave_count());
                notMarkedTotal += Integer.parseInt(attendance.getStudent_count()) - (Integer.parseInt(attendance.getPresent_count()) + Integer.parseInt(attendance.getAbsent_count()) + Integer.parseInt(attendance.getLeave_count()));
            } else {
                notMarkedTotal += Integer.parseInt(attendance.getStudent_count());
            }
            total += Integer.parseInt(attendance.getStudent_count());
        }
        presentCount.setText(String.valueOf(presentTotal));
        absentCount.setText(String.valueOf(absentTotal));
        leaveCount.setText(String.valueOf(leaveTotal));
        notMarkedCount.setText(String.valueOf(notMarkedTotal));
        totalCount.setText(String.valueOf(total));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK reloads, and it reloads the date of the last fetch.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            fetchData(globalDate);
        }
    }
}
