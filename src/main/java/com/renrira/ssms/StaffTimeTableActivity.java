/*
 * Shows the weekly timetable of one teaching staff member as tabs of days, with a popup list for
 * switching between staff. loadStaffs fills the popup from the service, makes the first staff
 * member current and calls loadPeriods, which asks for that person's timetable; choosing another
 * name in the popup does the same. populateWeekdays turns each day in the reply into a
 * MyTimeTableFragment held by MyPagerAdapter and binds the tabs to the pager. When a selected day
 * has no periods, a short toast appears after a Handler delay and is cancelled when the tab is
 * left.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.fragments.MyTimeTableFragment;
import com.renrira.ssms.model.Period;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Acts as its own tab listener, so each tab change can check whether the chosen day has periods.
 */
public class StaffTimeTableActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private ViewPager viewPager;
    private MyPagerAdapter adapter;
    private ListPopupWindow listPopupWindow;

    private TextView staff_name;
    /**
     * Key of the staff member whose timetable is requested; -1 when the service returned no
     * teaching staff.
     */
    private long currentStaffPk;
    /**
     * Last toast shown for an empty day, kept so that leaving the tab can cancel it.
     */
    private Toast myToast;
    private Handler handler;
    /**
     * The same runnable object is posted and removed, which lets removeCallbacks in
     * onTabUnselected find a toast that is still pending.
     */
    private Runnable runnable;
    /**
     * Null until loadStaffs succeeds; the popup click listener reads names and keys from it.
     */
    private ArrayAdapter<User> listPopUpAdapter;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        setupGenericToolbar("Teacher Time Table", false);

        final TextView downArrow = findViewById(R.id.down_arrow);
        staff_name = findViewById(R.id.class_name);

        user = Util.getUser(getBaseContext());

        //We create a Handler to show a toast message
        handler = new Handler();
        runnable = this::showMessage;

        viewPager = findViewById(R.id.viewpager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAnchorView(staff_name);
        // ListPopupWindow takes these sizes in pixels.
        listPopupWindow.setWidth(500);
        listPopupWindow.setHeight(820);
        listPopupWindow.setModal(true);
        // Picking a name updates the label and the current key, closes the popup and reloads the
        // timetable for that person.
        listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            staff_name.setText(listPopUpAdapter.getItem(position).getName());
            currentStaffPk = listPopUpAdapter.getItem(position).getPk();
            listPopupWindow.dismiss();
            loadPeriods();
        });

        downArrow.setOnClickListener(v -> listPopupWindow.show());

        loadStaffs();
    }

    /**
     * Fetches the timetable of currentStaffPk; the reply is an array of day objects, each holding
     * a day name and its periods.
     */
    private void loadPeriods() {
        showProgress(true);

        AppService service = ServiceLoader.createService(AppService.class);
        service.staffTimetable("mobile", user.getToken(), currentStaffPk)
                .enqueue(new CallbackHandler<JsonArray>(this, true, JsonArray.class) {
                    @Override
                    protected void failure(Throwable t) {
                        showProgress(false);
                    }

                    @Override
                    protected void failure(Response<ResponseBody> response) {
                        showProgress(false);
                    }

                    @Override
                    protected void success(JsonArray jsonElements) {
                        showProgress(false);

                        // An empty array means no days at all, and clears the tabs of the staff
                        // member shown before. Days with no periods are reported per tab instead.
                        if (jsonElements.size() > 0) {
                            populateWeekdays(jsonElements);
                        } else {
                            //no time table found.
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(StaffTimeTableActivity.this, "Time table is not set for this class", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void loadStaffs() {
        showProgress(true);

        AppService service = ServiceLoader.createService(AppService.class);
        service.teachingStaffs("mobile", user.getToken())
                .enqueue(new CallbackHandler<User[]>(this, true, User[].class) {
                    @Override
                    protected void failure(Throwable t) {
                        showProgress(false);
                    }

                    @Override
                    protected void failure(Response<ResponseBody> response) {
                        showProgress(false);
                    }

                    @Override
                    protected void success(User[] users) {
                        showProgress(false);

                        // getItemId reports the user's key instead of the position.
                        listPopUpAdapter = new ArrayAdapter<User>(StaffTimeTableActivity.this, android.R.layout.simple_dropdown_item_1line, users) {
                            @Override
                            public long getItemId(int position) {
                                return users[position].getPk();
                            }
                        };

                        listPopupWindow.setAdapter(listPopUpAdapter);

                        // With at least one staff member, the first becomes current and its
                        // timetable is loaded at once; otherwise the key is set to -1 and no
                        // timetable is requested.
                        if (users.length > 0) {
                            staff_name.setText(listPopUpAdapter.getItem(0).getName());
                            currentStaffPk = listPopUpAdapter.getItem(0).getPk();
                            loadPeriods();
                        } else {
                            staff_name.setText("No staff found");
                            currentStaffPk = -1;
                        }
                    }
                });
    }

    /**
     * Rebuilds every tab from the reply; the adapter is cleared first so days of the previous
     * staff member are not kept.
     */
    private void populateWeekdays(JsonArray jsonElements) {
        adapter.clear();
        // Together with POSITION_NONE in getItemPosition, this tells an attached pager that none
        // of its old pages remain.
        adapter.notifyDataSetChanged();

        for (int i = 0; i < jsonElements.size(); i++) {
            JsonObject je = jsonElements.get(i).getAsJsonObject();
            // Each element must carry a "day" string, used as the tab title, and a "periods"
            // array.
            String weekday = je.get("day").getAsString();
            // The periods array is written back to JSON text, converted to a Period array and
            // passed to the fragment as a parcelable argument.
            Period[] periods = Util.convert(je.get("periods").getAsJsonArray().toString(), Period[].class);
            MyTimeTableFragment fragment = new MyTimeTableFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArray("periods", periods);
            fragment.setArguments(bundle);
            adapter.addFrag(fragment, weekday);
        }

        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // setupWithViewPager builds one tab per page, titled from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        // The first day is checked here directly rather than through a tab selection, since the
        // tab listener is only added after the tabs are set up.
        if (!isTimeTableSetForFragment(0)) {
            showMessage();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * If the user leaves this tab within 500 ms, onTabUnselected removes the posted runnable and
     * no toast appears at all.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A toast for an empty day appears 500 ms after the tab is selected.
        //here we call the fragment to be shown
        viewPager.setCurrentItem(tab.getPosition());
        //we check if the current fragment has data or not
        if (!isTimeTableSetForFragment(tab.getPosition())) {
            //if it has no data, show a message to the user
            handler.postDelayed(runnable, 500);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        //if he has selected another fragment, we cancel the toast, shown or still to come.
        handler.removeCallbacks(runnable);
        // myToast stays null until the first empty-day message has been shown.
        if (myToast != null)
            myToast.cancel();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Each call replaces the stored reference, so only the most recent toast can be cancelled.
     */
    private void showMessage() {
        myToast = Toast.makeText(this, "Time table is not set for this day", Toast.LENGTH_SHORT);
        myToast.show();
    }

    /**
     * Looks the fragment up in the adapter's own list; position must be smaller than the number of
     * days loaded, otherwise the list lookup throws IndexOutOfBoundsException.
     */
    private boolean isTimeTableSetForFragment(int position) {
        MyPagerAdapter adapter = ((MyPagerAdapter) viewPager.getAdapter());
        MyTimeTableFragment fragment = adapter.getItem(position);
        return fragment.isSet();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up button goes back and then finishes this activity explicitly.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Keeps fragments and their tab titles in two lists filled together by addFrag, so index i of
     * one matches index i of the other.
     */
    static class MyPagerAdapter extends FragmentStatePagerAdapter {
        private final List<MyTimeTableFragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFrag(MyTimeTableFragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Both lists are cleared together so titles stay aligned with fragments.
         */
        public void clear() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager treat every existing page as removed on each
            // data change, so the fragments rebuilt for a new staff member take the place of the
            // old ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Hands back the instance built in populateWeekdays rather than creating a new one.
         */
        @Override
        public MyTimeTableFragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }
}
