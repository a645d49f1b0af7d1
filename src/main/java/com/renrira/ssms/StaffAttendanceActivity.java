/*
 * Shows one staff member's attendance month by month on a Caldroid calendar, with present, absent
 * and leave totals under a profile header. onCreate reads the staff extras, builds the header
 * through the overridden setupGenericToolbar, then adds the calendar and attaches its listener.
 * For each month Caldroid reports, the listener fetches records from the first to the last day
 * through AppService.allStaffAttendance. A good reply is cached in PreferencesUtil under getKey
 * and drawn; a failed one falls back to that cache. updateAttendanceView rebuilds
 * attendanceStatus, which onSelectDate reads to show a toast for the tapped day.
 */
package com.renrira.ssms;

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
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.Attendance;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.PreferencesUtil;
import com.renrira.ssms.util.Util;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class StaffAttendanceActivity extends BaseActivity {

    private CaldroidFragment caldroidFragment;
    /**
     * Used only to build the first-time Caldroid arguments; a restored fragment keeps its own
     * saved values.
     */
    private boolean sixWeekInCalendar = true;
    private int startDayOfWeek = CaldroidFragment.SUNDAY;
    /**
     * Set by the first non-empty month that loads, so the notification status update is sent at
     * most once per activity instance.
     */
    private boolean isNotificationUpdated;
    private TextView presentCountText;
    private TextView absentCountText;
    private TextView leaveCountText;

    /**
     * Read from the "staffPk" extra, -1 when absent; it is sent to the server and forms part of
     * the cache key.
     */
    private long staffPk;
    private String staffName = "staff";
    private String staffImage;
    private String staffDep = "";
    /**
     * Maps each record's date string, as received, to its record; updateAttendanceView replaces
     * the whole map, and it stays null until the first month is drawn, which onSelectDate checks.
     */
    private HashMap<String, Attendance> attendanceStatus;
    /**
     * The enlarged-photo dialog, kept in a field so the image's click handler can dismiss it after
     * opening ProfilePictureActivity.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_attendence);

        staffName = getIntent().getStringExtra("staff_name");
        staffPk = getIntent().getLongExtra("staffPk", -1);
        staffImage = getIntent().getStringExtra("staff_image");
        staffDep = getIntent().getStringExtra("staff_dep");

        // Runs only after the extras are read, because the overridden setupGenericToolbar uses
        // staffDep and staffImage.
        setupGenericToolbar(staffName, false, true);

        caldroidFragment = new CaldroidFragment();

        // On recreation Caldroid restores its month and options from the key written in
        // onSaveInstanceState, so the arguments below are built only on first creation.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar months start at zero while Caldroid's start at one: in March Calendar.MONTH
            // is 2 and Caldroid receives 3.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, sixWeekInCalendar);
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, startDayOfWeek);
            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.AttendanceCalendar);

            caldroidFragment.setArguments(args);
        }

        presentCountText = findViewById(R.id.present_count_text);
        absentCountText = findViewById(R.id.absent_count_text);
        leaveCountText = findViewById(R.id.leave_count_text);

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, so after recreation only the
        // newly created calendar remains.
        t.replace(R.id.attendance_calendar, caldroidFragment);
        t.commit();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // The lookup finds a record only when the server's date string equals exactly this
                // yyyy-MM-dd form.
                String dateStr = Util.formatDate(date, "yyyy-MM-dd");

                Attendance attendance = null;
                if (attendanceStatus != null) {
                    attendance = attendanceStatus.get(dateStr);
                }

                String msg = Util.formatDate(date, "dd MMM yyyy");

                // A day with no record, or with a blank status, shows just the date; the time and
                // leave lines are added only when non-empty.
                if (attendance != null && attendance.getStatus() != null && attendance.getStatus().length() > 0) {
                    msg += ": " + attendance.getStatus();

                    if (attendance.getIn_time() != null && !attendance.getIn_time().equals("")) {
                        msg += "\nIn-Time: " + attendance.getIn_time();
                    }

                    if (attendance.getOut_time() != null && !attendance.getOut_time().equals("")) {
                        msg += "\nOut-Time: " + attendance.getOut_time();
                    }

                    if (attendance.getLeave_type_name() != null && !attendance.getLeave_type_name().isEmpty()) {
                        msg += "\nLeave Type: " + attendance.getLeave_type_name();
                    }
                }

                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);

                // CaldroidFragment : January is month == 1
                cal.set(Calendar.MONTH, month - 1);
                cal.set(Calendar.DAY_OF_MONTH, 1);

                String startDate = Util.formatDate(cal.getTime(), "yyyy-MM-dd");

                // getActualMaximum gives the month's real length, so the range ends on the 30th or
                // 31st, or in February on the 28th or 29th.
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                String endDate = Util.formatDate(cal.getTime(), "yyyy-MM-dd");

                final User user = Util.getUser(getBaseContext());
                AppService service = ServiceLoader.createService(AppService.class);
                // startDate is captured by the callbacks below, so each reply is cached and read
                // under the month it asked for, even if the user has swiped to another month
                // meanwhile.
                Call<ResponseBody> call = service.allStaffAttendance("mobile", user.getToken(), staffPk, startDate, endDate);

                showProgress("Loading Data...");

                call.enqueue(new CallbackHandler<Attendance[]>(StaffAttendanceActivity.this, true, Attendance[].class) {
                    @Override
                    protected void failure(Throwable t) {
                        hideProgress();

                        // The fallback cache is keyed by the month's start date through getKey. If
                        // nothing is cached for this month, the calendar shows no records for it.
                        Attendance[] cachedData = PreferencesUtil.readObject(Attendance[].class, getBaseContext(), getKey(startDate), null);

                        if (cachedData != null) {
                            Toast.makeText(getBaseContext(),
                                    getBaseContext().getString(R.string.view_cached_data),
                                    Toast.LENGTH_SHORT).show();
                            updateAttendanceView(cachedData);
                        } else {
                            updateAttendanceView(new Attendance[0]);
                        }
                    }

                    @Override
                    protected void failure(Response<ResponseBody> response) {
                        hideProgress();

                        // The same cache fallback as the Throwable case, used when the server
                        // answers with an error response.
                        Attendance[] cachedData = PreferencesUtil.readObject(Attendance[].class, getBaseContext(), getKey(startDate), null);

                        if (cachedData != null) {
                            Toast.makeText(getBaseContext(),
                                    getBaseContext().getString(R.string.view_cached_data),
                                    Toast.LENGTH_SHORT).show();
                            updateAttendanceView(cachedData);
                        } else {
                            updateAttendanceView(new Attendance[0]);
                        }
                    }

                    @Override
                    protected void success(Attendance[] data) {

                        hideProgress();

                        // An empty month shows a toast and clears the counts, date colours and
                        // tap details of the month shown before.
                        if (data == null || data.length <= 0) {
                            updateAttendanceView(new Attendance[0]);
                            Toast.makeText(StaffAttendanceActivity.this, "Attendance for this month is not found", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!isNotificationUpdated) {
                            isNotificationUpdated = true;
                            // The first non-empty month is the point at which the staff-attendance
                            // notification status is updated.
                            user.updateNotificationStatus(StaffAttendanceActivity.this, "StaffAttendanceUpdate");
                        }

                        // Only non-empty replies are written, so an empty reply never overwrites a
                        // cached copy of that month.
                        PreferencesUtil.writeObject(StaffAttendanceActivity.this, getKey(startDate), data);
                        updateAttendanceView(data);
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

        // Setup Caldroid
        caldroidFragment.setCaldroidListener(listener);
    }

    /**
     * Redraws the calendar from one month's records: each recognised status sets a background and
     * white text for its date and adds to the totals, a full day counting 1 and a half day 0.5 to
     * each side. Example: two Present days and one First Half Leave give present 2.5 and leave
     * 0.5. Holidays are coloured but not counted, and other statuses are kept only for the tap
     * toast. A duplicate date keeps the last record's colour and details but every record is
     * counted.
     */
    private void updateAttendanceView(Attendance[] data) {
        ColorDrawable holidayEventColor = new ColorDrawable(getResources().getColor(R.color.other_holiday_color));
        ColorDrawable weekEndColor = new ColorDrawable(getResources().getColor(R.color.weekend_holiday));
        ColorDrawable presentColor = new ColorDrawable(getResources().getColor(R.color.present));
        ColorDrawable absentColor = new ColorDrawable(getResources().getColor(R.color.absent));
        ColorDrawable leaveColor = new ColorDrawable(getResources().getColor(R.color.leave));

        Drawable firstHalfAbsentSecondHalfPresentDrawable = ContextCompat.getDrawable(this, R.drawable.diagonal_color_absent_present);
        Drawable firstHalfPresentSecondHalfAbsentDrawable = ContextCompat.getDrawable(this, R.drawable.diagonal_color_present_absent);
        Drawable firstHalfLeaveSecondHalfPresentDrawable = ContextCompat.getDrawable(this, R.drawable.diagonal_color_leave_present);
        Drawable firstHalfPresentSecondHalfLeaveDrawable = ContextCompat.getDrawable(this, R.drawable.diagonal_color_present_leave);

        Map<Date, Drawable> backgroundForDate = new HashMap<>();
        Map<Date, Integer> textColorForDate = new HashMap<>();

        // A fresh map each time, so dates from the previously shown month no longer answer taps.
        attendanceStatus = new HashMap<>();

        double presentCount = 0D;
        double absentCount = 0D;
        double leaveCount = 0D;

        // An empty array leaves all three totals at 0 and both maps empty, clearing the calendar's
        // colours.
        for (Attendance a : data) {
            attendanceStatus.put(a.getDate(), a);

            if ("Present".equalsIgnoreCase(a.getStatus())) {

                // convertToDate turns the string into the Date key that Caldroid matches against
                // its cells.
                Date attDate = Util.convertToDate(a.getDate());
                backgroundForDate.put(attDate, presentColor);
                textColorForDate.put(attDate, R.color.white);
                presentCount++;

            } else if ("Absent".equalsIgnoreCase(a.getStatus())) {

                Date attDate = Util.convertToDate(a.getDate());
                backgroundForDate.put(attDate, absentColor);
                textColorForDate.put(attDate, R.color.white);
                absentCount++;

            } else if ("Leave".equalsIgnoreCase(a.getStatus())) {

                Date attDate = Util.convertToDate(a.getDate());
                backgroundForDate.put(attDate, leaveColor);
                textColorForDate.put(attDate, R.color.white);
                leaveCount++;

            } else if ("Holiday".equalsIgnoreCase(a.getStatus())) {

                Date attDate = Util.convertToDate(a.getDate());
                // Only a holiday_status of "Event", in any case, gets the event colour; any other
                // value, or null, uses the weekend colour.
                ColorDrawable holidayColor =
                        a.getHoliday_status() != null && a.getHoliday_status().equalsIgnoreCase("Event") ? holidayEventColor : weekEndColor;
                backgroundForDate.put(attDate, holidayColor);
                textColorForDate.put(attDate, R.color.white);

            } else if ("First Half Absent".equalsIgnoreCase(a.getStatus())) {

                Date attDate = Util.convertToDate(a.getDate());
                backgroundForDate.put(attDate, firstHalfAbsentSecondHalfPresentDrawable);
                textColorForDate.put(attDate, R.color.white);
                absentCount += 0.5D;
                presentCount += 0.5D;

            } else if ("Second Half Absent".equalsIgnoreCase(a.getStatus())) {

                Date attDate = Util.convertToDate(a.getDate());
                backgroundForDate.put(attDate, firstHalfPresentSecondHalfAbsentDrawable);
                textColorForDate.put(attDate, R.color.white);
                absentCount += 0.5D;
                presentCount += 0.5D;

            } else if ("First Half Leave".equalsIgnoreCase(a.getStatus())) {

                Date attDate = Util.convertToDate(a.getDate());
                backgroundForDate.put(attDate, firstHalfLeaveSecondHalfPresentDrawable);
                textColorForDate.put(attDate, R.color.white);
                leaveCount += 0.5D;
                presentCount += 0.5D;

            } else if ("Second Half Leave".equalsIgnoreCase(a.getStatus())) {

                Date attDate = Util.convertToDate(a.getDate());
                backgroundForDate.put(attDate, firstHalfPresentSecondHalfLeaveDrawable);
                textColorForDate.put(attDate, R.color.white);
                leaveCount += 0.5D;
                presentCount += 0.5D;

            }
        }

        // With the "#.#" pattern at most one decimal is kept and a zero fraction is dropped, so
        // 3.0 shows "3" and 3.5 shows "3.5", in the default locale's number format.
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        df.applyPattern("#.#");

        presentCountText.setText(df.format(presentCount));
        absentCountText.setText(df.format(absentCount));
        leaveCountText.setText(df.format(leaveCount));

        caldroidFragment.setBackgroundDrawableForDates(backgroundForDate);
        caldroidFragment.setTextColorForDates(textColorForDate);
        // refreshView is what makes the cells redraw with the new colour maps.
        caldroidFragment.refreshView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            // Written under the same key that onCreate restores from.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    /**
     * The cache key uses the logged-in user's pk and staffPk, followed by the month start date. A
     * user pk of 42 viewing staff 7 gives "Attendance-42-7:" followed by that date.
     */
    private String getKey(String startDate) {
        User user = Util.getUser(this);
        return "Attendance-" + user.getPk() + "-" + staffPk + ":" + startDate;
    }

    @Override
    protected void setupGenericToolbar(String title, boolean hideDropDown, boolean addCloseBtn) {
        super.setupGenericToolbar(title, hideDropDown, addCloseBtn);
        // The department goes into the layout's own subtitle view, and the toolbar and action bar
        // subtitles are cleared, leaving that view as the only subtitle shown.
        TextView subtitleText = getSubtitleView();
        if (subtitleText != null) {
            subtitleText.setText(staffDep);
        }
        toolbar.setSubtitle("");
        getSupportActionBar().setSubtitle("");

        final CircularImageView profileImage = findViewById(R.id.image);

        // The tap-to-enlarge dialog is wired only when an image URL is present.
        if (!TextUtils.isEmpty(staffImage)) {
            profileImage.setOnClickListener((view)->{
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                final ImageView imageView = new ImageView(this);
                imageView.setOnClickListener(v -> {
                    Intent intent = new Intent(this, ProfilePictureActivity.class);
                    intent.putExtra("image", staffImage);
                    intent.putExtra("imageInfo", staffName);
                    startActivity(intent);
                    dialog.dismiss();
                });
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // override(500, 700) requests the image at that size for the dialog, and fitCenter
                // scales it to fit without cropping.
                Glide.with(this).load(staffImage)
                        .placeholder(R.drawable.default_staff)
                        .fitCenter()
                        .override(500, 700)
                        .into(imageView);

                builder.setView(imageView);

                dialog = builder.create();
                dialog.show();
            });
        }

        // The header image loads whether or not staffImage is set, with the default staff drawable
        // as placeholder.
        Glide.with(this).load(staffImage)
                .placeholder(R.drawable.default_staff)
                .into(profileImage);
    }
}
