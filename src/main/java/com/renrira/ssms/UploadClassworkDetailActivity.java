/*
 * Shows the per-subject classwork of one class on one date and, when editable, uploads the edited
 * entries. onCreate sets up the list and the save button from the "editable" extra. onPostCreate
 * reads the class pk and date and requests the subjects, which settingLayout adds to the adapter.
 * Save serialises the adapter's objects, strips non-positive pk values and posts them. On success
 * the activity returns RESULT_OK so the calling list reloads.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrira.ssms.adapters.ClassworkAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.DataCallback;
import com.renrira.ssms.model.HomeworkSubject;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class UploadClassworkDetailActivity extends BaseActivity {

    private ListView classworkList;
    private ClassworkAdapter classworkAdapter;
    private TextView saveButton;
    private int pk;
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_classwork_detail);

        // Defaults to true, so a caller that omits the extra gets the editable screen.
        boolean editable = getIntent().getBooleanExtra("editable", true);

        if (editable)
            setupGenericToolbar("Assign Classwork");
        else
            setupGenericToolbar("Classwork");

        saveButton = findViewById(R.id.ok_action);

        classworkList = findViewById(R.id.homework_detail_list);
        classworkAdapter = new ClassworkAdapter(this, new ArrayList<>());
        classworkAdapter.setEditable(editable);

        classworkList.setAdapter(classworkAdapter);

        if (editable) {
            saveButton.setText("Save");

            // The lambda reads the pk and date fields at click time. Those fields are filled in
            // onPostCreate, after this listener is set.
            saveButton.setOnClickListener(v -> {
                uploadData(pk, date);
            });
        }else{
            saveButton.setVisibility(View.GONE);
        }

        // The attachment views in this layout are hidden on this screen.
        findViewById(R.id.attachment_view).setVisibility(View.GONE);
        findViewById(R.id.homework_attachment_list).setVisibility(View.GONE);
    }

     @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Intent intent = getIntent();

        // A missing class_pk falls back to 0 and a missing date to null, and both are sent
        // unchanged.
        pk = intent.getIntExtra("class_pk", 0);
        date = intent.getStringExtra("date");

        getClasswork(pk, date);
    }

    private void getClasswork(int pk, String date) {
        showProgress(true);
        User user = Util.getUser(this);
        Call<ResponseBody> call = ServiceLoader.createService(AppService.class).classwork("mobile",
                user.getToken(), pk, date);

        call.enqueue(new CallbackHandler<HomeworkSubject[]>(this, true, HomeworkSubject[].class) {
            @Override
            protected void failure(Throwable t) {
                hideProgress();
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                hideProgress();
            }

            @Override
            protected void success(HomeworkSubject[] response) {
                hideProgress();
                settingLayout(response);
            }
        });
    }

    private void settingLayout(HomeworkSubject[] response) {
        // With no subjects there is nothing to save, so the button is hidden even in editable
        // mode.
        if (response.length == 0) {
            Toast.makeText(this, "No Subjects Available For This Class", Toast.LENGTH_LONG).show();
            saveButton.setVisibility(View.GONE);
        } else {
            // Adds to the adapter without clearing it; getClasswork is called only from
            // onPostCreate, so this runs once per screen.
            classworkAdapter.addAll(response);
            classworkAdapter.notifyDataSetChanged();
            Util.updateListViewSize(classworkList);
        }
    }

    private void uploadData(int classPk, String date) {
        Gson gson = new GsonBuilder().create();
        // Gson turns the adapter's objects into a JSON tree, and getAsJsonArray expects that tree
        // to be an array.
        JsonArray jsonArray = gson.toJsonTree(classworkAdapter.getObjects()).getAsJsonArray();

        //remove pk values of 0 or less before upload
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jo = jsonArray.get(i).getAsJsonObject();
            // Entries without a pk are left alone, and a pk must be numeric for getAsInt. For
            // example, [{"pk":0},{"pk":12}] becomes [{},{"pk":12}].
            if (jo.has("pk")) {
                if (jo.get("pk").getAsInt() <= 0) {
                    jo.remove("pk");
                }
            }
        }

        User user = Util.getUser(getBaseContext());

        // Without a stored user, the token is sent as null and the request still goes out.
        Call<JsonObject> call = ServiceLoader.createService(AppService.class).uploadClasswork("mobile",
                user != null ? user.getToken() : null, classPk, date, jsonArray.toString());

        showProgress(true);

        call.enqueue(new DataCallback<JsonObject>(this, false) {
            @Override
            protected void failure(Throwable t) {
                showProgress(false);
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                showProgress(false);
                // Only an error reply shows a toast. A transport failure, in failure(Throwable),
                // just hides the progress.
                Toast.makeText(UploadClassworkDetailActivity.this.getBaseContext(), "Classwork Uploading Failed", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                showProgress(false);
                Toast.makeText(UploadClassworkDetailActivity.this.getBaseContext(), "Classwork Uploaded", Toast.LENGTH_LONG).show();
                // RESULT_OK is what UploadClassworkActivity checks for under request code 1 before
                // it refetches its list.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Going back leaves the result unset, which Activity reports as RESULT_CANCELED, so
            // the caller does not reload.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
