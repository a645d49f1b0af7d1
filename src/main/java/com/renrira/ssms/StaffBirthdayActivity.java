/*
 * Fetches staff birthdays from AppService.staffBirthdays and shows them in an expanded grid. Each
 * of the three callback paths hides the progress indicator, but only success fills the grid, so a
 * failed load leaves it empty.
 */
package com.renrira.ssms;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.renrira.ssms.adapters.StaffBirthdayAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.extended.ExpandableHeightGridView;
import com.renrira.ssms.model.StaffBirthday;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StaffBirthdayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_birthday);
        setupGenericToolbar("Staff Birthdays");
        setupDrawer();

        final User user = Util.getUser(this);
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ZResponse> call = service.staffBirthdays("mobile", user.getToken());

        showProgress("Fetching Data");
        call.enqueue(new CallbackHandlerImpl<JsonArray>(this, true, true, JsonArray.class) {

            @Override
            protected void failure(Throwable t) {
                StaffBirthdayActivity.this.hideProgress();
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                StaffBirthdayActivity.this.hideProgress();
            }

            @Override
            protected void success(JsonArray data) {
                StaffBirthdayActivity.this.hideProgress();
                updateBirthdays(data);
            }
        });
    }

    /**
     * Converts the array to StaffBirthday items by a round trip through a JSON string, then binds
     * them to the grid through a new StaffBirthdayAdapter.
     */
    private void updateBirthdays(JsonArray data) {

        // TypeToken keeps the generic List<StaffBirthday> type so the JSON array converts into
        // typed items.
        final Type collectionType = new TypeToken<List<StaffBirthday>>() {
        }.getType();
        List<StaffBirthday> staffBirthdays = Util.convert(Util.json(data), collectionType);
        ExpandableHeightGridView gridView = (ExpandableHeightGridView) this.findViewById(R.id.bday_grid_view);
        // Set before the adapter is attached, so the grid is already expanded when it lays out the
        // birthday items.
        gridView.setExpanded(true);

        StaffBirthdayAdapter adapter = new StaffBirthdayAdapter(getBaseContext(), staffBirthdays);
        gridView.setAdapter(adapter);
    }
}
