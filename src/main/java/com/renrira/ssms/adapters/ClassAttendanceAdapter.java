/*
 * Shows a fixed array of class sections with their attendance counts for one date. A row shows the
 * present, absent, leave and total counts once attendance is taken, and otherwise the not-marked
 * message with the total. A tap starts MarkAttendanceActivity for that section, with the date and
 * the flags given to the constructor. The result, under request code 1, goes to the hosting
 * activity.
 */
package com.renrira.ssms.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.MarkAttendanceActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.model.ClassAttendance;

/**
 * One row per class section with its counts for the date. A tap opens the section's attendance for
 * that date (request 1); the screen reloads when it comes back with RESULT_OK.
 */
public class ClassAttendanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    /**
     * The array is kept as given. getItemCount reads its length, and nothing here notifies a
     * change.
     */
    private final ClassAttendance[] rows;
    private final String date;
    /**
     * These flags are passed unchanged to every screen started from a row.
     */
    private final boolean editable;
    private final boolean sendSMS;
    private final boolean sendNotification;
    private final boolean showRegFirst;

    public ClassAttendanceAdapter(Activity activity, ClassAttendance[] rows, String date, boolean editable,
                                  boolean sendSMS, boolean sendNotification, boolean showRegFirst) {
        this.activity = activity;
        this.rows = rows;
        this.date = date;
        this.editable = editable;
        this.sendSMS = sendSMS;
        this.sendNotification = sendNotification;
        this.showRegFirst = showRegFirst;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.class_attendance_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClassAttendance row = rows[position];
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.class_name)).setText(row.getClass_name());
        ((TextView) view.findViewById(R.id.counts)).setText(row.isAttendance_taken()
                ? activity.getString(R.string.class_attendance_counts, row.getPresent_count(), row.getAbsent_count(),
                row.getLeave_count(), row.getStudent_count())
                : activity.getString(R.string.class_attendance_not_marked, row.getStudent_count()));
        // The listener is set on every bind, so a recycled row always captures its current
        // ClassAttendance.
        view.setOnClickListener(v -> {
            Intent intent = new Intent(activity, MarkAttendanceActivity.class);
            intent.putExtra("class_section_pk", row.getClass_section_pk());
            intent.putExtra("class_name", row.getClass_name());
            intent.putExtra("date", date);
            intent.putExtra("editable", editable);
            intent.putExtra("send_sms", sendSMS);
            intent.putExtra("send_notification", sendNotification);
            intent.putExtra("show_reg_no_first", showRegFirst);
            // Starting from the activity sends the result to its onActivityResult with request
            // code 1.
            activity.startActivityForResult(intent, 1);
        });
    }

    @Override
    public int getItemCount() {
        return rows.length;
    }
}
