/*
 * Fetches the students' birthdays from the app service once, when the screen is created, and shows
 * them in a grid. A progress message covers the request and is hidden on success or on either
 * failure. On success, the JSON array is converted into StudentBirthday objects and handed to the
 * grid's adapter.
 */
package com.renrira.ssms;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.renrira.ssms.adapters.StudentBirthdayAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.extended.ExpandableHeightGridView;
import com.renrira.ssms.model.StudentBirthday;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StudentBirthdayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_birthday);
        setupGenericToolbar("Student Birthdays");
        setupDrawer();

        User user = Util.getUser(this);
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<ZResponse> call = appService.studentBirthdays("mobile", user.getToken());

        showProgress("Fetching Data");
        call.enqueue(new CallbackHandlerImpl<JsonArray>(this, true, true, JsonArray.class) {
            @Override
            protected void failure(Throwable t) {
                hideProgress();
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                hideProgress();
            }

            @Override
            protected void success(JsonArray response) {
                hideProgress();
                updateBirthdays(response);
            }
        });
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type List<StudentBirthday>, which a plain
     * class literal cannot carry, so the array converts into a typed list.
     */
    private void updateBirthdays(JsonArray response) {
        Type listType = new TypeToken<List<StudentBirthday>>() {
        }.getType();
        // The array is turned back into JSON text and then parsed with that type.
        List<StudentBirthday> studentBirthdays = Util.convert(Util.json(response), listType);
        ExpandableHeightGridView gridView = findViewById(R.id.bday_grid_view);
        gridView.setExpanded(true);
        gridView.setAdapter(new StudentBirthdayAdapter(getBaseContext(), studentBirthdays));
    }
}
