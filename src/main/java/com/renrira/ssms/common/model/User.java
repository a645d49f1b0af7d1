package com.renrira.ssms.common.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.renrira.ssms.extended.DataCallback;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

/**
 * A signed-in account, read from the profile that the server returned at sign-in. Util.getUser
 * gives the Student or Staff that the profile's user_type names.
 */
public class User {
    private long pk;
    private long user_pk;
    private String token;
    private String name;
    private String image;
    private int badge;
    private School school;
    private String inst_settings;
    private int latest_app_version;
    private int min_required_version;
    private String user_type;

    public long getPk() {
        return pk;
    }

    public long getUser_pk() {
        return user_pk;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getBadge() {
        return badge;
    }

    public School getSchool() {
        return school;
    }

    public String getInst_settings() {
        return inst_settings;
    }

    public int getLatest_app_version() {
        return latest_app_version;
    }

    public int getMin_required_version() {
        return min_required_version;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Keeps the badge count of a server's answer in this user's stored profile.
     */
    public void storeBadge(Context context, JsonObject answer) {
        JsonObject profile = Util.getCurrentUser(context);
        if (profile != null && profile.get("user_pk").getAsLong() == user_pk && answer.has("badge")) {
            profile.add("badge", answer.get("badge"));
            Util.updateUserProfile(context, profile, false);
        }
    }

    /**
     * Marks this user's notifications of the given type as read on the server and keeps the badge
     * count that it returns in the stored profile.
     */
    public void updateNotificationStatus(Context context, String type) {
        AppService service = ServiceLoader.createService(AppService.class);
        service.updateNotificationStatus("mobile", token, type).enqueue(new DataCallback<JsonObject>(context, false, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                storeBadge(context, response.body());
            }

            @Override
            protected void failure(Response<JsonObject> response) {
            }

            @Override
            protected void failure(Throwable throwable) {
            }
        });
    }
}
