/*
 * Builds a two-page pager with the profile screen's pager adapter and binds the tab strip to it.
 * Each tab's title comes from the title passed to addFrag.
 */
package com.renrira.ssms.student;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.student.fragments.StudentLeaveApplyTabFragment;
import com.renrira.ssms.student.fragments.StudentLeaveRequestsTabFragment;

/**
 * The student's leave: the requests in the first tab, a new application in the second.
 */
public class StudentLeaveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_leave);
        setupGenericToolbar("Leave Requests");
        MyProfileActivity.ViewPagerAdapter adapter = new MyProfileActivity.ViewPagerAdapter(getSupportFragmentManager());
        // The order of the addFrag calls sets the page order: "My Leaves" is page 0 and "Apply" is
        // page 1.
        adapter.addFrag(new StudentLeaveRequestsTabFragment(), "My Leaves");
        adapter.addFrag(new StudentLeaveApplyTabFragment(), "Apply");
        ViewPager pager = findViewById(R.id.leave_pager);
        // The tabs are filled from the adapter the pager holds, so the adapter is set on the pager
        // before the tab layout is bound.
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(pager);
    }
}
