/*
 * Fills two hooks of TestListActivity: which request lists the class tests, and what a tap on one
 * of them does.
 */
package com.renrira.ssms;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.util.Util;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * The class tests of the class sections; a tap opens the test's marks in UploadMarksActivity,
 * editable when the menu's "editable" option says so.
 */
public class ClassTestsActivity extends TestListActivity {

    @Override
    protected Call<ResponseBody> fetch(AppService service, String token) {
        return service.classTests("mobile", token);
    }

    @Override
    protected void open(JsonObject test) {
        // The options extra is parsed again on each tap; when it is absent or lacks "editable",
        // the marks open read-only.
        JsonObject options = Util.convert(getIntent().getStringExtra("options"), JsonObject.class);
        Intent intent = new Intent(this, UploadMarksActivity.class);
        // Each test object must carry pk, class_name, name and max_marks, or these conversions
        // fail.
        intent.putExtra("pk", test.get("pk").getAsInt());
        intent.putExtra("ClassName", test.get("class_name").getAsString());
        intent.putExtra("TestName", test.get("name").getAsString());
        intent.putExtra("MaxMarks", test.get("max_marks").getAsDouble());
        intent.putExtra("upload_class_test_result", options != null && options.has("editable") && options.get("editable").getAsBoolean());
        startActivityForResult(intent, 1);
    }
}
