/*
 * Lists the classes that have classwork on a chosen date and opens the detail screen for one of
 * them. The date starts as today and is first fetched in onPostCreate; after that the date picker
 * changes it. Each fetch replaces the list adapter and remembers the requested date. The
 * "editable" flag, read from the JSON "options" extra, sets the title and is passed on to the
 * detail screen. A successful return from that screen (request code 1, RESULT_OK) reloads the same
 * date.
 */
package com.renrira.ssms;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.adapters.UploadClassworkAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class UploadClassworkActivity extends BaseActivity {
    /**
     * False unless the "options" extra is JSON with an "editable" member, which getAsBoolean
     * converts.
     */
    private boolean editable;
    private TextView dateDisplay;
    /**
     * Shared by the picker and the initial load, so the picker reopens on the last chosen date.
     */
    private Calendar calendar;
    private UploadClassworkAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Date of the latest request in yyyy-MM-dd form. It is set before the reply arrives, so it
     * holds even when the fetch fails.
     */
    private String currentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classwork);

        JsonObject jsonObject = Util.convert(getIntent().getStringExtra("options"),JsonObject.class);
        if (jsonObject != null){
            JsonElement editableElement = jsonObject.get("editable");
            if (editableElement != null)
                editable = editableElement.getAsBoolean();
        }


        if (editable)
            setupGenericToolbar("Upload Classwork");
        else
            setupGenericToolbar("Classwork");

        setupDrawer();

        recyclerView = findViewById(R.id.list_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        View date_view = findViewById(R.id.date_view);

        dateDisplay = findViewById(R.id.date);

        calendar = Calendar.getInstance();

        date_view.setOnClickListener(v -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(UploadClassworkActivity.this,
                    (view, year, month, dayOfMonth) -> {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        Date date = calendar.getTime();
                        dateDisplay.setText(Util.formatDate(date, "EEE, dd MMM yyyy"));
                        // The same date is formatted twice: as a weekday, day, month and year
                        // label for display, and as yyyy-MM-dd for the request.
                        fetchData(Util.formatDate(date, "yyyy-MM-dd"));
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        dateDisplay.setText(Util.formatDate(calendar.getTime(),"EEE, dd MMM yyyy"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The first fetch uses today's date, after onCreate has built the views.
        fetchData(Util.formatDate(calendar.getTime(),"yyyy-MM-dd"));
    }

    private void fetchData(String date) {
        this.currentDate = date;
        User user = Util.getUser(this);
        Call<ResponseBody> call = ServiceLoader.createService(AppService.class).classworkClasses("mobile", user.getToken(), date);
        showProgress("Fetching Data");
        call.enqueue(new CallbackHandler<JsonArray>(this, true, JsonArray.class) {
            @Override
            protected void failure(Throwable t) {
                hideProgress();
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                hideProgress();
            }

            @Override
            protected void success(JsonArray response) {
                hideProgress();
                // Each success replaces the adapter. A failure leaves the previous date's list on
                // screen.
                adapter = new UploadClassworkAdapter(UploadClassworkActivity.this, response);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches getClasswork. The detail screen sets RESULT_OK only after a
        // successful upload, so a cancelled visit causes no reload.
        if (requestCode == 1 && resultCode == RESULT_OK){
            fetchData(currentDate);
        }
    }

    /**
     * Opens the detail screen for one class with the current date and editable flag, and expects a
     * result under request code 1.
     */
    public void getClasswork(int classPk) {
        Intent intent = new Intent(this, UploadClassworkDetailActivity.class);
        intent.putExtra("class_pk", classPk);
        intent.putExtra("date", currentDate);
        intent.putExtra("editable", editable);
        startActivityForResult(intent,1);
    }
}
