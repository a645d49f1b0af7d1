package com.renrira.ssms.common.model;

import com.renrira.ssms.model.AppSetting;

/**
 * The school of a signed-in user, as the server's profile gives it.
 */
public class School {
    private long id;
    private String name;
    private String logo;
    private AppSetting app_settings;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public AppSetting getApp_settings() {
        return app_settings;
    }
}
