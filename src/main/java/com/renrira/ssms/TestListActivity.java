/*
 * Base screen for lists of tests. Subclasses supply the request in fetch() and what a tap does in
 * open(). onCreate sets up the list and its click handler, and onPostCreate runs the first load. A
 * load calls fetch with the user's token and turns the returned JSON array into two-line rows. The
 * raw array is kept in tests so a tapped position maps back to the matching JsonObject. Any
 * RESULT_OK coming back from a started screen triggers a reload.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A teacher's exams or class tests, one row per class section's test with how many of its students
 * have marks; a tap opens the marks screen, and a saved result reloads the list.
 */
public abstract class TestListActivity extends BaseActivity {
    /**
     * Holds the last loaded array; row positions index into it, so success replaces it together
     * with the adapter.
     */
    private JsonArray tests = new JsonArray();
    private ListView list;

    /**
     * This is called on every load and must return a fresh Call, since a Retrofit Call can be
     * enqueued only once.
     */
    protected abstract Call<ResponseBody> fetch(AppService service, String token);

    protected abstract void open(JsonObject test);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_list);
        setupGenericToolbar(null);
        list = findViewById(R.id.test_list);
        list.setOnItemClickListener((parent, view, position, id) -> open(tests.get(position).getAsJsonObject()));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading here runs after the subclass's whole onCreate, so anything the subclass sets up
        // there is ready before fetch is called.
        load();
    }

    private void load() {
        showProgress(true);
        fetch(ServiceLoader.createService(AppService.class), Util.getUser(this).getToken())
                .enqueue(new CallbackHandler<JsonArray>(this, true, JsonArray.class) {
                    @Override
                    protected void success(JsonArray result) {
                        hideProgress();
                        tests = result;
                        List<Map<String, String>> rows = new ArrayList<>();
                        for (JsonElement e : result) {
                            JsonObject test = e.getAsJsonObject();
                            Map<String, String> row = new HashMap<>();
                            // Each element needs class_name, name, max_marks, marked and students.
                            // For example, class_name "VIII-A", name "Unit Test 1", marked 28 and
                            // students 30 give "VIII-A: Unit Test 1", and the detail line ends "28
                            // of 30 marked".
                            row.put("title", test.get("class_name").getAsString() + ": " + test.get("name").getAsString());
                            row.put("detail", "Max marks " + Util.formatNumber(test.get("max_marks").getAsDouble()) + " · "
                                    + test.get("marked").getAsInt() + " of " + test.get("students").getAsInt() + " marked");
                            rows.add(row);
                        }
                        list.setAdapter(new SimpleAdapter(TestListActivity.this, rows, android.R.layout.simple_list_item_2,
                                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
                    }

                    @Override
                    protected void failure(Response<ResponseBody> response) {
                        hideProgress();
                    }

                    @Override
                    protected void failure(Throwable throwable) {
                        hideProgress();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This reloads for any request code, as long as the result is RESULT_OK.
        if (resultCode == RESULT_OK) {
            load();
        }
    }
}
