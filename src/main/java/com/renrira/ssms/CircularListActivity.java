/*
 * Keeps one adapter for the activity's life and fills it through fetchData, which runs on create
 * and again whenever a detail screen returns the EDIT_CIRCULAR result. A tap opens the detail
 * screen for a result, passing the circular and the editable flag. A non-empty load also updates
 * the user's notification status for circulars.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.Circular;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.util.Arrays;

import retrofit2.Response;

/**
 * The circulars the user may read (menu Circulars). A tap opens one, editable when the menu's
 * options say so; an edit there (result 213) reloads the list.
 */
public class CircularListActivity extends BaseActivity {
    /**
     * Shared by the click listener and fetchData; with the plain one-line layout and no custom
     * binding, each row shows the circular's toString text.
     */
    private ArrayAdapter<Circular> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular_list);
        setupGenericToolbar("Circulars");
        JsonObject options = Util.convert(getIntent().getStringExtra("options"), JsonObject.class);
        // Read once; absent or unparsable options mean read-only.
        boolean editable = options != null && options.has("editable") && options.get("editable").getAsBoolean();

        ListView list = findViewById(R.id.circular_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, CircularDetailActivity.class);
            intent.putExtra("circular", adapter.getItem(position));
            intent.putExtra("editable", editable);
            startActivityForResult(intent, Constants.Requests.EDIT_CIRCULAR);
        });
        fetchData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so any child that returns that
        // code triggers a reload.
        if (resultCode == Constants.Requests.EDIT_CIRCULAR) {
            fetchData();
        }
    }

    private void fetchData() {
        showProgress(true);
        ServiceLoader.createService(AppService.class).circulars("mobile", Util.getUser(this).getToken())
                .enqueue(new CallbackHandlerImpl<Circular[]>(this, true, true, Circular[].class) {
                    @Override
                    protected void success(Circular[] circulars) {
                        // Cleared first so that a reload replaces the rows instead of appending to
                        // them.
                        adapter.clear();
                        adapter.addAll(Arrays.asList(circulars));
                        // The notification status is updated only when at least one circular came
                        // back.
                        if (circulars.length == 0) {
                            Util.showToast(CircularListActivity.this, "No circulars found.");
                        } else {
                            Util.getUser(CircularListActivity.this).updateNotificationStatus(CircularListActivity.this, Constants.NotificationType.CIRCULAR);
                        }
                    }

                    @Override
                    protected void failure(Response<ZResponse> response) {
                    }

                    @Override
                    protected void failure(Throwable t) {
                    }
                });
    }
}
