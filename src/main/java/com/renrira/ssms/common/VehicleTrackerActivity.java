package com.renrira.ssms.common;

import com.renrira.ssms.WebsiteActivity;
import com.renrira.ssms.util.Util;

/**
 * The live position of the student's school bus: the tracking page of the student's vehicle.
 */
public class VehicleTrackerActivity extends WebsiteActivity {

    @Override
    protected String getUrl() {
        return Util.getStudent(this).getTracking_url();
    }
}
