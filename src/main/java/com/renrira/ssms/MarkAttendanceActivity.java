/*
 * Loads one section's students for a date, shows each as a row with a three-way radio group, and
 * lets edits write straight into the loaded JSON rows. Submit turns those same rows into a JSON
 * array of student pk and status and posts it. The "editable" extra both hides the OK action and
 * disables every radio button. The adapter, its radio listeners and submit all share the rows
 * array.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

/**
 * One class section's attendance on a date (from ClassAttendanceAdapter): each student marked
 * Present, Absent or Leave (unmarked ones start as Present) and, when editable, submitted with the
 * send_sms and send_notification options; then RESULT_OK so the class list reloads.
 */
public class MarkAttendanceActivity extends BaseActivity {
    /**
     * STATUSES and BUTTONS are parallel: index i of one belongs to index i of the other. The same
     * index is also used as the RadioGroup child index, so the order must match the layout's
     * button order.
     */
    private static final String[] STATUSES = {"Present", "Absent", "Leave"};
    private static final int[] BUTTONS = {R.id.present, R.id.absent, R.id.leave};

    /**
     * Starts as an empty array, so a submit before the list loads posts "[]".
     */
    private JsonObject[] rows = new JsonObject[0];
    /**
     * Defaults to -1 when the extra is missing.
     */
    private long sectionPk;
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_attendance);
        sectionPk = getIntent().getLongExtra("class_section_pk", -1);
        date = getIntent().getStringExtra("date");
        setupGenericToolbar(getIntent().getStringExtra("class_name") + " (" + date + ")");
        // A missing "editable" extra means read only.
        boolean editable = getIntent().getBooleanExtra("editable", false);
        boolean showRegFirst = getIntent().getBooleanExtra("show_reg_no_first", false);
        View okAction = findViewById(R.id.ok_action);
        okAction.setVisibility(editable ? View.VISIBLE : View.GONE);
        okAction.setOnClickListener(v -> submit());
        ListView listView = findViewById(R.id.student_list);

        showProgress("Fetching Data");
        AppService service = ServiceLoader.createService(AppService.class);
        service.sectionAttendance("mobile", Util.getUser(this).getToken(), sectionPk, date)
                .enqueue(new CallbackHandlerImpl<JsonObject[]>(this, true, true, JsonObject[].class) {
                    @Override
                    protected void success(JsonObject[] data) {
                        // rows holds the same objects the adapter shows, so a radio change made in
                        // a row is what submit reads later.
                        rows = data;
                        for (JsonObject row : data) {
                            // A missing or JSON-null status becomes "Present". For example,
                            // {"pk":5,"status":null} becomes {"pk":5,"status":"Present"} before
                            // the first draw.
                            if (!row.has("status") || row.get("status").isJsonNull()) {
                                row.addProperty("status", STATUSES[0]);
                            }
                        }
                        listView.setAdapter(new ArrayAdapter<JsonObject>(MarkAttendanceActivity.this, R.layout.mark_attendance_item, data) {
                            @Override
                            public View getView(int position, View view, ViewGroup parent) {
                                // Recycled row views are reused, so every field below is set again
                                // on each call.
                                if (view == null) {
                                    view = LayoutInflater.from(getContext()).inflate(R.layout.mark_attendance_item, parent, false);
                                }
                                // Each row needs "name" and "registeration_no" to be present.
                                JsonObject row = getItem(position);
                                String name = row.get("name").getAsString();
                                String regNo = row.get("registeration_no").getAsString();
                                ((TextView) view.findViewById(R.id.name)).setText(showRegFirst ? regNo + "  " + name : name + "  (" + regNo + ")");
                                RadioGroup group = view.findViewById(R.id.status);
                                // The old listener is removed before check(). On a recycled view
                                // it still belongs to the previous row, and check() would
                                // otherwise write this row's status into that row.
                                group.setOnCheckedChangeListener(null);
                                String status = row.get("status").getAsString();
                                for (int i = 0; i < STATUSES.length; i++) {
                                    if (STATUSES[i].equals(status)) {
                                        group.check(BUTTONS[i]);
                                    }
                                    // Child i is assumed to be the i-th radio button, matching
                                    // BUTTONS[i].
                                    group.getChildAt(i).setEnabled(editable);
                                }
                                // Maps the checked view id back to its status text and stores it
                                // in this row's JSON.
                                group.setOnCheckedChangeListener((g, id) -> {
                                    for (int i = 0; i < BUTTONS.length; i++) {
                                        if (BUTTONS[i] == id) {
                                            row.addProperty("status", STATUSES[i]);
                                        }
                                    }
                                });
                                return view;
                            }
                        });
                    }

                    // Both failure branches do nothing here, which leaves the list empty.
                    @Override
                    protected void failure(Response<ZResponse> response) {
                    }

                    @Override
                    protected void failure(Throwable t) {
                    }
                });
    }

    private void submit() {
        // Builds a body such as [{"student_pk":5,"status":"Absent"}], one entry per row in list
        // order, and sends it as a string.
        JsonArray attendance = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject mark = new JsonObject();
            mark.add("student_pk", row.get("pk"));
            mark.add("status", row.get("status"));
            attendance.add(mark);
        }
        showProgress("Saving");
        AppService service = ServiceLoader.createService(AppService.class);
        // send_sms and send_notification come from the launching intent and default to false.
        service.submitAttendance("mobile", Util.getUser(this).getToken(), sectionPk, date, attendance.toString(),
                getIntent().getBooleanExtra("send_sms", false), getIntent().getBooleanExtra("send_notification", false))
                .enqueue(new CallbackHandlerImpl<String>(this, true, true, String.class) {
                    @Override
                    protected void success(String data) {
                        Toast.makeText(MarkAttendanceActivity.this, "Attendance Saved", Toast.LENGTH_SHORT).show();
                        // The result is set only after a successful save, so the caller can tell a
                        // save from a plain Back.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void failure(Response<ZResponse> response) {
                    }

                    @Override
                    protected void failure(Throwable t) {
                    }
                });
    }
}
