/*
 * Shows one class's weekly timetable at a time, with one swipeable tab per day. On start it
 * fetches the class sections, fills a dropdown popup with them and loads the first one. Picking
 * another section in the popup loads that class instead. Each timetable request caches a non-empty
 * reply per class and falls back to that cache when it fails, and populateWeekdays rebuilds the
 * pager's fragments and tabs from whichever array it gets. Selecting a day with no timetable shows
 * a toast half a second later, and leaving that tab withdraws it.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.fragments.TimeTableFragment;
import com.renrira.ssms.model.ClassSection;
import com.renrira.ssms.model.Period;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.PreferencesUtil;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class TimeTableActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private TextView class_name;
    /**
     * Dropdown anchored to the class name. Its adapter is set only when loadSections succeeds, and
     * a click in it switches currentClassPk and reloads the timetable.
     */
    private ListPopupWindow listPopupWindow;
    private ArrayAdapter<ClassSection> listPopUpAdapter;
    private Handler handler;
    /**
     * Last toast shown by showMessage, kept so that onTabUnselected can cancel it; each call
     * replaces the reference.
     */
    private Toast myToast;
    private Runnable runnable;
    private ViewPager viewPager;
    private MyPagerAdapter adapter;
    private User user;
    /**
     * Pk of the class whose timetable is requested and cached. It is 0 until the sections load and
     * -1 when the section list is empty.
     */
    private long currentClassPk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        setupGenericToolbar("Time Table", false);

        TextView down_arrow = findViewById(R.id.down_arrow);
        class_name = findViewById(R.id.class_name);

        user = Util.getUser(getBaseContext());
        handler = new Handler();

        // A single shared instance, so removeCallbacks in onTabUnselected can find the copy that
        // onTabSelected posted.
        runnable = () -> showMessage("Time table is not set for this day");

        viewPager = findViewById(R.id.viewpager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAnchorView(class_name);
        // Width and height are raw pixels, so the popup's size does not scale with screen density.
        listPopupWindow.setWidth(500);
        listPopupWindow.setHeight(820);
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            class_name.setText(listPopUpAdapter.getItem(position).getName());
            listPopupWindow.dismiss();
            // The pk must be set before loadPeriods, which reads it for both the request and the
            // cache key.
            currentClassPk = listPopUpAdapter.getItem(position).getPk();
            loadPeriods();
        });

        down_arrow.setOnClickListener(v -> listPopupWindow.show());

        loadSections();
    }

    private void loadPeriods() {
        showProgress(true);
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ResponseBody> call = service.timetable("mobile", user.getToken(), currentClassPk);
        call.enqueue(
                new CallbackHandler<JsonArray>(this, true, JsonArray.class) {
                    @Override
                    protected void failure(Throwable t) {
                        showProgress(false);
                        // The cache holds each class's last non-empty response under its own key.
                        JsonArray objects = PreferencesUtil.readObject(JsonArray.class, getBaseContext(), "time_table_data-" + currentClassPk, null);
                        // With no cached copy, the failure leaves the tabs already on screen
                        // unchanged.
                        if (objects != null) {
                            populateWeekdays(objects);
                        }
                    }

                    // An error reply falls back to the same per-class cache as a transport
                    // failure.
                    @Override
                    protected void failure(Response<ResponseBody> response) {
                        showProgress(false);
                        JsonArray objects = PreferencesUtil.readObject(JsonArray.class, getBaseContext(), "time_table_data-" + currentClassPk, null);
                        if (objects != null) {
                            populateWeekdays(objects);
                        }
                    }

                    @Override
                    protected void success(JsonArray response) {
                        showProgress(false);
                        // Runs on every successful reply, including an empty one, before the size
                        // check.
                        user.updateNotificationStatus(TimeTableActivity.this, "Timetable");
                        // Empty arrays are never cached, so the cache always holds at least one
                        // day. An empty response clears the tabs of the class shown before.
                        if (response.size() > 0) {
                            PreferencesUtil.writeObject(getBaseContext(), "time_table_data-" + currentClassPk, response);
                            populateWeekdays(response);
                        } else {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(TimeTableActivity.this, "Time table is not set for this class", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    private void loadSections() {
        showProgress(true);
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ResponseBody> call = service.classSectionsOnly("mobile", user.getToken());
        call.enqueue(
                new CallbackHandler<ClassSection[]>(this, true, ClassSection[].class) {
                    @Override
                    protected void failure(Throwable t) {
                        showProgress(false);
                    }

                    @Override
                    protected void failure(Response<ResponseBody> response) {
                        showProgress(false);
                    }

                    @Override
                    protected void success(ClassSection[] response) {
                        showProgress(false);
                        // A new adapter is built for each reply. getItemId is overridden to report
                        // each section's pk instead of its position.
                        listPopUpAdapter = new ArrayAdapter<ClassSection>(TimeTableActivity.this, android.R.layout.simple_dropdown_item_1line, response) {
                            @Override
                            public long getItemId(int position) {
                                return response[position].getPk();
                            }
                        };
                        listPopupWindow.setAdapter(listPopUpAdapter);
                        // Only the first section is loaded automatically. With no sections, no
                        // timetable request is made and the pager stays empty.
                        if (response.length > 0) {
                            class_name.setText(listPopUpAdapter.getItem(0).getName());
                            currentClassPk = listPopUpAdapter.getItem(0).getPk();
                            loadPeriods();
                        } else {
                            class_name.setText("No class found");
                            currentClassPk = -1;
                        }
                    }
                }
        );
    }

    /**
     * Rebuilds every page from a timetable array, whether fresh or cached. Each element must be an
     * object with a "day" string, used as the tab title, and a "periods" array, which is
     * re-serialised and converted to Period[] for the fragment's arguments. For example, elements
     * for Monday then Tuesday yield two tabs in that order.
     */
    private void populateWeekdays(JsonArray objects) {
        adapter.clear();
        // Clearing and notifying first makes the pager drop the old pages, because getItemPosition
        // reports every page as gone.
        adapter.notifyDataSetChanged();

        for (int i = 0; i < objects.size(); i++) {
            JsonObject object = objects.get(i).getAsJsonObject();
            String day = object.get("day").getAsString();
            JsonArray periodsArray = object.get("periods").getAsJsonArray();
            Period[] periods = Util.convert(periodsArray.toString(), Period[].class);

            TimeTableFragment fragment = new TimeTableFragment();
            Bundle b = new Bundle();
            b.putParcelableArray("periods", periods);
            fragment.setArguments(b);

            adapter.addFrag(fragment, day);
        }
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // setupWithViewPager recreates the tabs from the page titles. Removing this listener
        // before adding it keeps it registered only once across repeated reloads.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.removeOnTabSelectedListener(this);
        tabLayout.addOnTabSelectedListener(this);

        // The listener is added after the tabs are built, so the initial selection of the first
        // tab never reaches onTabSelected. The first day is checked here directly, without the
        // delay.
        if (!isTimeTableSetForFragment(0))
            showMessage("Time table is not set for this day");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());

        // The message appears half a second after the switch. If the user leaves the tab sooner,
        // onTabUnselected removes the pending post.
        if (!isTimeTableSetForFragment(tab.getPosition())) {
            handler.postDelayed(runnable, 500L);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Hides the message of the day being left, shown or still to come, so it does not linger
        // over the next one.
        handler.removeCallbacks(runnable);
        if (myToast != null) {
            myToast.cancel();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void showMessage(String msg) {
        myToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        myToast.show();
    }

    private boolean isTimeTableSetForFragment(int position) {
        // Reads the fragment from the adapter's list, so it is the instance added in
        // populateWeekdays. The position must be below getCount().
        MyPagerAdapter adapter = (MyPagerAdapter) viewPager.getAdapter();
        TimeTableFragment fragment = adapter.getItem(position);
        return fragment.isSet();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's home button acts as back and then finishes the activity.
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps fragments and tab titles in two lists that addFrag and clear always change together,
     * so index i in one matches index i in the other.
     */
    static class MyPagerAdapter extends FragmentStatePagerAdapter {
        private final List<TimeTableFragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFrag(TimeTableFragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        public void clear() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public TimeTableFragment getItem(int position) {
            // Returns the instance stored by addFrag rather than creating a new one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the ViewPager that no existing page keeps its place, so
            // notifyDataSetChanged removes and re-creates all pages. Without it, pages from the
            // previous class could stay on screen.
            return POSITION_NONE;
        }
    }
}
