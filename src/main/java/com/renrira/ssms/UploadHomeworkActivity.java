/*
 * Shows the classes that have homework on a chosen date and opens a detail screen for a class.
 * onCreate reads permission flags from a JSON "options" extra and sets up a date picker.
 * onPostCreate loads today's list, and each picked date reloads it through fetchData, which
 * remembers the date in currentDate. getHomework opens the detail screen with request code 1, and
 * a RESULT_OK reply to that code refetches the same date.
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
import com.renrira.ssms.adapters.UploadHomeworkAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class UploadHomeworkActivity extends BaseActivity {

    private Calendar calendar;
    private TextView dateDisplay;
    private RecyclerView recyclerView;
    private UploadHomeworkAdapter adapter;
    /**
     * All three stay false when "options" is missing or cannot be converted, or when their keys
     * are absent.
     */
    private boolean editable, sendSMS, sendNotification;
    /**
     * The yyyy-MM-dd date of the latest request, reused for refreshes and passed on to the detail
     * screen.
     */
    private String currentDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        String optionsStr = getIntent().getStringExtra("options");
        JsonObject options = Util.convert(optionsStr, JsonObject.class);
        if (options != null) {
            // Without the key, editable keeps its current value, which is false at this point.
            editable = options.has("editable") ? options.get("editable").getAsBoolean() : editable;
            sendSMS = options.has("send_sms") && options.get("send_sms").getAsBoolean();
            sendNotification = options.has("send_notification") && options.get("send_notification").getAsBoolean();
        }
        setupGenericToolbar(editable ? "Upload Homework" : "Homework", true);
        setupDrawer();
        recyclerView = (RecyclerView) findViewById(R.id.list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        View dateView = findViewById(R.id.date_view);
        dateDisplay = (TextView) findViewById(R.id.date);
        calendar = Calendar.getInstance();
        // The picker opens at the calendar's current date, and the picked date is written back
        // into the calendar, so the next opening starts there.
        dateView.setOnClickListener(v -> new DatePickerDialog(UploadHomeworkActivity.this, (view, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            Date date = calendar.getTime();
            dateDisplay.setText(Util.formatDate(date, "EEE, dd MMM yyyy"));
            // The label uses a readable weekday format, while the request uses yyyy-MM-dd.
            fetchData(Util.formatDate(date, "yyyy-MM-dd"));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show());
        dateDisplay.setText(Util.formatDate(calendar.getTime(), "EEE, dd MMM yyyy"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load uses the calendar's initial value, the current date.
        fetchData(Util.formatDate(calendar.getTime(), "yyyy-MM-dd"));
    }

    /**
     * The date is stored before the request, so a later refresh reuses it even if this request
     * fails. Each success replaces the adapter with a new one built from the returned array, while
     * failures leave the previous list on screen.
     */
    private void fetchData(String date) {
        currentDate = date;
        User user = Util.getUser(this);
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ResponseBody> call = service.homeworkClasses("mobile", user.getToken(), date);
        showProgress("Fetching Data");
        call.enqueue(new CallbackHandler<JsonArray>(this, true, JsonArray.class) {
            @Override
            protected void failure(Throwable throwable) {
                hideProgress();
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                hideProgress();
            }

            @Override
            protected void success(JsonArray result) {
                hideProgress();
                adapter = new UploadHomeworkAdapter(UploadHomeworkActivity.this, result);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the request code used by getHomework, so only a successful return from
        // the detail screen triggers a reload.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            fetchData(currentDate);
        }
    }

    /**
     * Forwards the class key with the current date and the three option flags, and waits for a
     * result under request code 1.
     */
    public void getHomework(int classPk) {
        Intent intent = new Intent(this, UploadHomeworkDetailActivity.class);
        intent.putExtra("class_pk", classPk);
        intent.putExtra("date", currentDate);
        intent.putExtra("editable", editable);
        intent.putExtra("send_sms", sendSMS);
        intent.putExtra("send_notification", sendNotification);
        startActivityForResult(intent, 1);
    }
}
