/*
 * Fills the form from the passed circular only when editMode is set and the circular is present;
 * otherwise the form starts empty. Save sends the trimmed title and date, the raw description and
 * the public flag with the circular's pk. On success it returns the submitted values, not the
 * server's copy, to the caller. The result code is the same EDIT_CIRCULAR constant the list screen
 * checks before reloading.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.Circular;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

/**
 * Edits a circular (editMode, extra circular): title, publish date ("05 Jan 2026"), description and
 * whether students and parents see it. Once saved, the fields go back with result 213; date and
 * month are the publish date's day and month.
 */
public class AddNewCircularActivity extends BaseActivity {
    /**
     * Form fields, bound once in onCreate and read again by save.
     */
    private EditText titleView, dateView, descriptionView;
    private CheckBox publicView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_circular);
        setupGenericToolbar("Edit Circular");
        titleView = findViewById(R.id.subject);
        dateView = findViewById(R.id.date);
        descriptionView = findViewById(R.id.message_edit_view);
        publicView = findViewById(R.id.public_check);
        Circular circular = getIntent().getParcelableExtra("circular");
        if (getIntent().getBooleanExtra("editMode", false) && circular != null) {
            titleView.setText(circular.getTitle());
            dateView.setText(circular.getPublish_date());
            descriptionView.setText(circular.getDescription());
            publicView.setChecked(circular.isPublic());
        }
        // A missing circular saves with pk 0; the pk is fixed when the listener is set, so later
        // edits to the form don't change which circular is saved.
        findViewById(R.id.send_btn).setOnClickListener(v -> save(circular == null ? 0 : circular.getPk()));
    }

    private void save(long pk) {
        String title = titleView.getText().toString().trim();
        String publishDate = dateView.getText().toString().trim();
        // The description is sent untrimmed, unlike the title and date, so leading and trailing
        // blank lines are kept.
        String description = descriptionView.getText().toString();
        boolean isPublic = publicView.isChecked();
        showProgress(true);
        ServiceLoader.createService(AppService.class).saveCircular("mobile", Util.getUser(this).getToken(), pk, title, publishDate, isPublic, description)
                .enqueue(new CallbackHandlerImpl<Circular>(this, true, true, Circular.class) {
                    @Override
                    protected void success(Circular saved) {
                        // Splits "05 Jan 2026" into "05", "Jan" and "2026", so date becomes "05"
                        // and month "Jan"; a date with no space gives the whole text as date and
                        // an empty month, and an empty field gives an empty date as well.
                        String[] day = publishDate.split(" ");
                        Intent intent = new Intent();
                        // The pk passed in, 0 for a new circular, goes back rather than any pk
                        // from the server.
                        intent.putExtra("circular_pk", pk);
                        intent.putExtra("title", title);
                        intent.putExtra("publish_date", publishDate);
                        intent.putExtra("public", isPublic);
                        intent.putExtra("date", day[0]);
                        intent.putExtra("month", day.length > 1 ? day[1] : "");
                        intent.putExtra("description", description);
                        setResult(Constants.Requests.EDIT_CIRCULAR, intent);
                        finish();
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
