/*
 * Loads a student's profile and shows it for staff in two tabs. onCreate requests the profile with
 * the user's token and the pk from the intent. On success, showProfile resets the toolbar to the
 * student's name, class and photo, gives the Detail and Transport fragments the same argument
 * Bundle, and wires them to a ViewPager and its TabLayout. It then sets a 203 result that carries
 * the student's fields. onActivityResult swaps that result for EDIT_IMAGE when a screen started
 * from here returns that code. Both failure callbacks leave the screen unchanged.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.StudentProfile;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.staff.fragments.StudentProfileDetailTabFragment;
import com.renrira.ssms.staff.fragments.StudentProfileTransportTabFragment;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

/**
 * A student's profile for staff ("student_pk"), in a Detail and a Transport tab, as "editable",
 * "show_contact" and "show_credential" allow. It returns 203 with the student's pk, name, mobile and
 * father's name, so the list can patch its row, or EDIT_IMAGE once a parent's photo was changed.
 */
public class Student360ViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_360_view);
        setupGenericToolbar("Student 360 View", null, null);
        showProgress("Fetching Data");
        AppService service = ServiceLoader.createService(AppService.class);
        // When the "student_pk" extra is missing, the request is sent with -1.
        service.studentProfile("mobile", Util.getUser(this).getToken(), getIntent().getLongExtra("student_pk", -1))
                .enqueue(new CallbackHandlerImpl<StudentProfile>(this, true, true, StudentProfile.class) {
                    @Override
                    protected void success(StudentProfile student) {
                        showProfile(student);
                    }

                    @Override
                    protected void failure(Response<ZResponse> response) {
                    }

                    @Override
                    protected void failure(Throwable t) {
                    }
                });
    }

    private void showProfile(StudentProfile student) {
        setupGenericToolbar(student.getName(), student.getClassName(), student.getImage());
        Bundle args = new Bundle();
        args.putParcelable("student", student);
        // If the caller passes no flags, editing is off, but contact and credentials are shown.
        args.putBoolean("editable", getIntent().getBooleanExtra("editable", false));
        args.putBoolean("show_contact", getIntent().getBooleanExtra("show_contact", true));
        args.putBoolean("show_credential", getIntent().getBooleanExtra("show_credential", true));
        // The tabs and titles arrays must keep the same length and order, because getPageTitle
        // indexes titles by the tab's position. Both fragments receive the same Bundle instance.
        Fragment[] tabs = {new StudentProfileDetailTabFragment(), new StudentProfileTransportTabFragment()};
        String[] titles = {"Detail", "Transport"};
        for (Fragment tab : tabs) {
            tab.setArguments(args);
        }
        ViewPager viewPager = findViewById(R.id.viewpager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab is resumed; the other
        // stops at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.profile_tabs)).setupWithViewPager(viewPager);
        Intent result = new Intent();
        result.putExtra("student_pk", student.getPk());
        result.putExtra("name", student.getName());
        result.putExtra("mobile", student.getMobile());
        result.putExtra("father_name", student.getFather_name());
        // The result is set only after a successful load, so pressing back then returns 203 with
        // these fields even when nothing was edited. A failed load sets no result.
        setResult(203, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This replaces the 203 result and its data with a bare EDIT_IMAGE code, so the student's
        // fields are no longer returned.
        if (resultCode == Constants.Requests.EDIT_IMAGE) {
            setResult(Constants.Requests.EDIT_IMAGE);
        }
    }
}
