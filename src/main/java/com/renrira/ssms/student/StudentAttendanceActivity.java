/*
 * Shows one student's attendance on a month calendar, with the month's counts and the session
 * totals beneath it. The student comes from the intent extras when a positive pk is passed,
 * otherwise from the stored student. Each month the calendar shows triggers onChangeMonth, which
 * requests that month's records. A successful reply is cached per student and month, then handed
 * to updateAttendanceView, which colours the days, fills the monthly counts and rebuilds the map
 * that date taps read from. When the request fails, the cached copy for that month is shown if one
 * exists, while getAnnualAttendance fills the session totals separately once per onCreate.
 */
package com.renrira.ssms.student;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.renrira.ssms.ProfilePictureActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.AnnualAttendance;
import com.renrira.ssms.model.Attendance;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.PreferencesUtil;
import com.renrira.ssms.util.Util;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class StudentAttendanceActivity extends BaseActivity {

    /**
     * Passed to the calendar only on a fresh start; after recreation the restored calendar state
     * is used instead.
     */
    private boolean sixWeekInCalendar = true;
    private int startDayOfWeek = CaldroidFragment.SUNDAY;
    /**
     * Maps the server's date string for each record to that record, for the date-tap toast; stays
     * null until the first month loads, and is replaced on each load.
     */
    private HashMap<String, Attendance> attendanceStatus;

    /**
     * Set from the "student_pk" extra, where -1 means none was passed, or else from the stored
     * student.
     */
    private long studentPk;
    private TextView presentCountText;
    private TextView absentCountText;
    private TextView leaveCountText;
    private TextView totalPresentCountText;
    private TextView totalAbsentCountText;
    private TextView totalLeaveCountText;

    /**
     * Overwritten by both branches of onCreate before the toolbar is built.
     */
    private String studentName = "staff";
    private String studentImage;
    private String studentClass = "";

    private CaldroidFragment caldroidFragment;
    /**
     * Makes the "Attendance" notification status update happen once per activity instance, on the
     * first successful month load.
     */
    private boolean isNotificationUpdated;

    /**
     * Kept in a field so the enlarged image's own click listener can dismiss the dialog that holds
     * it.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_attendence);

        studentPk = getIntent().getLongExtra("student_pk", -1);

        // A positive pk means the caller named the student and passed name, image and class as
        // extras; otherwise the stored student is shown, with a class text such as "5-A" built
        // from class and section.
        if(studentPk > 0) {
            studentName = getIntent().getStringExtra("student_name");
            studentImage = getIntent().getStringExtra("student_image");
            studentClass = getIntent().getStringExtra("student_class");
        } else{
            Student student = Util.getStudent(this);
            studentPk = student.getPk();
            studentName = student.getName();
            studentImage = student.getImage();
            studentClass = student.getClass_name() + "-" + student.getSection_name();
        }

        // Called after studentImage is set, because the override below reads that field to decide
        // whether the photo is clickable.
        setupGenericToolbar(studentName, studentClass, studentImage);


        // Setup caldroid fragment
        caldroidFragment = new CaldroidFragment();

        // On recreation, state saved under this key in onSaveInstanceState is restored; otherwise
        // the calendar opens on the current month.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0 while the calendar takes months from 1, so March (2) is
            // passed as 3; onChangeMonth undoes this with month - 1.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR,
                    sixWeekInCalendar);
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, startDayOfWeek);
            args.putInt(CaldroidFragment.THEME_RESOURCE,
                    R.style.AttendanceCalendar);

            caldroidFragment.setArguments(args);
        }

        presentCountText = (TextView) findViewById(R.id.present_count_text);
        absentCountText = (TextView) findViewById(R.id.absent_count_text);
        leaveCountText = (TextView) findViewById(R.id.leave_count_text);

        totalPresentCountText = (TextView) findViewById(R.id.total_present_count_text);
        totalAbsentCountText = (TextView) findViewById(R.id.total_absent_count_text);
        totalLeaveCountText = (TextView) findViewById(R.id.total_leave_count_text);

        FragmentTransaction t = getSupportFragmentManager()
                .beginTransaction();
        // Replace leaves a single calendar fragment in the container.
        t.replace(R.id.attendance_calendar, caldroidFragment);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {
            public void onSelectDate(Date date, View view) {
                // The selected date must format exactly like the record dates used as keys in
                // attendanceStatus, or the lookup finds nothing and the toast shows the date
                // alone.
                String key = Util.formatDate(date, "yyyy-MM-dd");
                Attendance attendance = null;

                if(attendanceStatus != null) {
                    attendance = attendanceStatus.get(key);
                }
                // For example "05 Mar 2024: Absent", then the remarks on a new line when there are
                // any.
                String message = Util.formatDate(date, "dd MMM yyyy");

                if (attendance != null && !TextUtils.isEmpty(attendance.getStatus())) {
                    message += ": " + attendance.getStatus();
                    if (!TextUtils.isEmpty(attendance.getRemarks())) {
                        message += "\r\n" + attendance.getRemarks();
                    }
                }
                Toast.makeText(getApplicationContext(),  message,
                        Toast.LENGTH_LONG).show();

            }

            // Builds the first and last day of the shown month, e.g. month 2, year 2024 gives
            // 2024-02-01 and 2024-02-29, since getActualMaximum accounts for leap years.
            public void onChangeMonth(int month, int year) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                final String startDate = Util.formatDate(calendar.getTime(), "yyyy-MM-dd");
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                String endDate = Util.formatDate(calendar.getTime(), "yyyy-MM-dd");


                final User user = Util.getUser(getBaseContext());

                AppService appService = ServiceLoader.createService(AppService.class);
                // Month records are loaded only from here; nothing else in this class requests
                // them.
                Call<ZResponse> call = appService.allStudentAttendance("mobile", user.getToken(), studentPk, startDate, endDate);
                showProgress("Loading Data...");
                call.enqueue(new CallbackHandlerImpl<Attendance[]>(StudentAttendanceActivity.this, true,
                        true, Attendance[].class) {
                    @Override
                    protected void failure(Throwable throwable) {
                        hideProgress();
                        // Both failure paths fall back to the cache stored under this month's key;
                        // if none exists, the calendar and monthly counts keep whatever they last
                        // showed.
                        Attendance[] attendances = PreferencesUtil.readObject(Attendance[].class, getBaseContext(), getKey(startDate), null);
                        if(attendances != null) {
                            Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.view_cached_data),
                                    Toast.LENGTH_SHORT).show();
                            updateAttendanceView(attendances);
                        }
                    }

                    @Override
                    protected void failure(Response<ZResponse> response) {
                        hideProgress();
                        Attendance[] attendances = PreferencesUtil.readObject(Attendance[].class, getBaseContext(), getKey(startDate), null);
                        if(attendances != null) {
                            Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.view_cached_data),
                                    Toast.LENGTH_SHORT).show();
                            updateAttendanceView(attendances);
                        }
                    }

                    @Override
                    protected void success(Attendance[] data) {
                        hideProgress();
                        // Stored before the emptiness check below, so an empty reply is written
                        // under the month key as well.
                        PreferencesUtil.writeObject(StudentAttendanceActivity.this.getBaseContext(),
                                getKey(startDate), data);

                        if (!isNotificationUpdated) {
                            isNotificationUpdated = true;
                            user.updateNotificationStatus(StudentAttendanceActivity.this, "Attendance");
                        }

                        // On an empty reply updateAttendanceView is skipped, so the calendar
                        // colours, monthly counts and attendanceStatus still hold the previously
                        // shown month.
                        if (data != null && data.length > 0) {
                            updateAttendanceView(data);
                        } else {
                            Toast.makeText(StudentAttendanceActivity.this, "Attendance for this month is not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {
            }
        };

        caldroidFragment.setCaldroidListener(listener);
        // Session totals are fetched once per onCreate, independently of month changes.
        getAnnualAttendance();
    }

    /**
     * Fills the three session total fields from the session attendance request; on either failure
     * only the progress indicator is hidden, leaving those fields as they were.
     */
    private void getAnnualAttendance() {
        final User user = Util.getUser(getBaseContext());
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<ZResponse> call = appService.studentSessionAttendance("mobile", user.getToken(), studentPk);
        showProgress("Loading Data...");
        call.enqueue(new CallbackHandlerImpl<AnnualAttendance>(StudentAttendanceActivity.this, true,
                true, AnnualAttendance.class) {
            @Override
            protected void failure(Throwable throwable) {
                hideProgress();
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                hideProgress();
            }

            @Override
            protected void success(AnnualAttendance attendance) {
                hideProgress();
                totalPresentCountText.setText(String.valueOf(attendance.getPresent_count()));
                totalAbsentCountText.setText(String.valueOf(attendance.getAbsent_count()));
                totalLeaveCountText.setText(String.valueOf(attendance.getLeave_count()));
            }
        });
    }

    /**
     * Turns one month's records into per-date backgrounds and text colours for the calendar, the
     * monthly counts and the date-to-record map. Half-day statuses add 0.5 to both present and
     * absent, and holidays are coloured but not counted. A record with any other status is still
     * put in attendanceStatus, so its tap shows the status, but it gets no colour and no count.
     */
    private void updateAttendanceView(Attendance[] data) {
        final ColorDrawable eventHolidayColor = new ColorDrawable(getResources()
                .getColor(R.color.other_holiday_color));
        final ColorDrawable weekendColor = new ColorDrawable(getResources()
                .getColor(R.color.weekend_holiday));
        final ColorDrawable presentColor = new ColorDrawable(getResources()
                .getColor(R.color.present));
        final ColorDrawable absentColor = new ColorDrawable(getResources()
                .getColor(R.color.absent));
        final ColorDrawable leaveColor = new ColorDrawable(getResources()
                .getColor(R.color.leave));

        Drawable absentPresentColor = ContextCompat.getDrawable(this, R.drawable.diagonal_color_absent_present);
        Drawable presentAbsentColor = ContextCompat.getDrawable(this, R.drawable.diagonal_color_present_absent);

        Map<Date, Drawable> backgrounds = new HashMap<>();
        Map<Date, Integer> colors = new HashMap<>();

        // Replaced, not merged, so only the records from this call answer date taps.
        attendanceStatus = new HashMap<>();
        double present = 0d;
        double absent = 0D;
        double leave = 0d;
        // For example Present, First Half Present and Leave give present 1.5, absent 0.5 and leave
        // 1.
        for (final Attendance attendance : data) {
            attendanceStatus.put(attendance.getDate(), attendance);
            if ("Present".equalsIgnoreCase(attendance.getStatus())) {
                Date d = Util.convertToDate(attendance.getDate());
                backgrounds.put(d, presentColor);
                colors.put(d, R.color.white);
                present++;
            } else if ("Absent".equalsIgnoreCase(attendance.getStatus())) {
                Date d = Util.convertToDate(attendance.getDate());
                backgrounds.put(d, absentColor);
                colors.put(d, R.color.white);
                absent++;
            } else if ("Leave".equalsIgnoreCase(attendance.getStatus())) {
                Date d = Util.convertToDate(attendance.getDate());
                backgrounds.put(d, leaveColor);
                colors.put(d, R.color.white);
                leave++;
            } else if ("Holiday".equalsIgnoreCase(attendance.getStatus())) {
                Date d = Util.convertToDate(attendance.getDate());
                // A holiday_status of "Event", in any case, gets the event colour; null or any
                // other value gets the weekend colour.
                backgrounds.put(d, attendance.getHoliday_status() != null &&
                        attendance.getHoliday_status().equalsIgnoreCase("Event") ?
                        eventHolidayColor : weekendColor);
                colors.put(d, R.color.white);
            } else if("First Half Present".equalsIgnoreCase(attendance.getStatus())) {
                Date d = Util.convertToDate(attendance.getDate());
                // First-half and second-half presence use mirrored diagonal drawables.
                backgrounds.put(d, presentAbsentColor);
                colors.put(d, R.color.white);
                absent += 0.5;
                present += 0.5;
            } else if("Second Half Present".equalsIgnoreCase(attendance.getStatus())) {
                Date d = Util.convertToDate(attendance.getDate());
                backgrounds.put(d, absentPresentColor);
                colors.put(d, R.color.white);
                absent += 0.5;
                present += 0.5;
            }
        }

        // "#.#" prints at most one decimal and drops a trailing zero, so 2.0 shows as "2" and 1.5
        // as "1.5"; the default-locale instance may use a comma as the separator.
        final DecimalFormat decim = (DecimalFormat) DecimalFormat.getInstance();
        decim.applyPattern("#.#");
        presentCountText.setText(decim.format(present));
        absentCountText.setText(decim.format(absent));
        leaveCountText.setText(decim.format(leave));

        caldroidFragment.setBackgroundDrawableForDates(backgrounds);
        caldroidFragment.setTextColorForDates(colors);
        // The new backgrounds and colours appear only after this refresh.
        caldroidFragment.refreshView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            // Saved under the same key that onCreate restores from.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    /**
     * Keyed by the shown student's pk and the month's first day, e.g. student 12 and February 2024
     * give "Attendance-12:2024-02-01".
     */
    private String getKey(String date) {
        return "Attendance-" + studentPk + ":" + date;
    }

    @Override
    protected void setupGenericToolbar(String title, String subTitle, String imageUrl) {
        super.setupGenericToolbar(title, subTitle, imageUrl);

        CircularImageView profileImage = (CircularImageView) findViewById(R.id.image);

        if (!TextUtils.isEmpty(studentImage)) {
            profileImage.setOnClickListener((v) -> {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                ImageView imageView = new ImageView(this);

                // Tapping the enlarged image opens the full profile picture screen with the image
                // URL and student name, then closes the dialog.
                imageView.setOnClickListener(view -> {
                    Intent intent = new Intent(this, ProfilePictureActivity.class);
                    intent.putExtra("image", studentImage);
                    intent.putExtra("imageInfo", studentName);
                    startActivity(intent);
                    dialog.dismiss();
                });
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                // The image is drawn at up to 500 by 700 pixels, with the default student picture
                // shown until it loads.
                Glide.with(this).load(studentImage)
                        .placeholder(R.drawable.default_student)
                        .fitCenter()
                        .override(500, 700)
                        .into(imageView);

                builder.setView(imageView);
                dialog = builder.create();
                dialog.show();
            });
        }
    }
}
