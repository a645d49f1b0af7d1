package com.renrira.ssms;

import com.renrira.ssms.student.fragments.StudentHomeFragment;

/**
 * The staff's home tab: the same top and grid menus as the student's home.
 */
public class DashboardFragment extends StudentHomeFragment {

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public String getTitle() {
        return "Dashboard";
    }
}
