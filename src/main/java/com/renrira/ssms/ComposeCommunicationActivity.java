/*
 * Loads the staff list once to fill the recipient spinner and lets the user pick at most one file
 * through the system content picker. Send puts subject, message, recipient pk and the optional
 * file part into one multipart request. The staff array and the spinner's names are filled in the
 * same order, so a spinner position is also an index into staff. The activity closes after a
 * successful send.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Starts a new communication with a staff member: subject, message and, with canSendAttachment, one
 * file.
 */
public class ComposeCommunicationActivity extends BaseActivity {
    private Spinner recipientView;
    /**
     * Starts empty so nothing can be indexed before the list arrives; the response replaces it as
     * a whole.
     */
    private JsonObject[] staff = new JsonObject[0];
    /**
     * Stays null until a file is read; the type beside it is set before the file is read.
     */
    private File attachment;
    private String attachmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_communication);
        setupGenericToolbar("Compose");
        recipientView = findViewById(R.id.recipient);
        View attach = findViewById(R.id.attach);
        // Without canSendAttachment the attach button is hidden, so no file can be added.
        attach.setVisibility(getIntent().getBooleanExtra("canSendAttachment", false) ? View.VISIBLE : View.GONE);
        // Accepts any MIME type; the chosen item comes back in onActivityResult under ATTACHMENTS.
        attach.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), Constants.Requests.ATTACHMENTS));
        findViewById(R.id.send_btn).setOnClickListener(v -> send());

        User user = Util.getUser(this);
        // Each staff object needs a "name" for the spinner and a "pk" for sending.
        ServiceLoader.createService(AppService.class).allStaffs("mobile", user.getToken(), -1L, 0, 0, null)
                .enqueue(new CallbackHandler<JsonObject[]>(this, true, JsonObject[].class) {
                    @Override
                    protected void success(JsonObject[] result) {
                        staff = result;
                        ArrayAdapter<String> names = new ArrayAdapter<>(ComposeCommunicationActivity.this, android.R.layout.simple_spinner_dropdown_item);
                        for (JsonObject person : result) {
                            names.add(person.get("name").getAsString());
                        }
                        recipientView.setAdapter(names);
                    }

                    @Override
                    protected void failure(Response<ResponseBody> response) {
                    }

                    @Override
                    protected void failure(Throwable throwable) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.Requests.ATTACHMENTS && resultCode == RESULT_OK && data != null) {
            String type = getContentResolver().getType(data.getData());
            // The resolver may not know the type; the generic binary type is used then, so the
            // part still has a content type.
            attachmentType = type == null ? "application/octet-stream" : type;
            try {
                // The chosen content is turned into a File so it can be sent as a request body; if
                // reading fails, a toast is shown and the attachment field is not reassigned.
                attachment = Util.getRealFileFromUri(this, data.getData(), attachmentType);
                ((TextView) findViewById(R.id.file_name)).setText(attachment.getName());
            } catch (Exception e) {
                Util.showToast(this, "The file can't be read");
            }
        }
    }

    private void send() {
        int position = recipientView.getSelectedItemPosition();
        String subject = ((EditText) findViewById(R.id.subject)).getText().toString().trim();
        String message = ((EditText) findViewById(R.id.message_edit_view)).getText().toString().trim();
        // The position is negative while the spinner has no items, e.g. before the staff list
        // arrives or when it came back empty, so staff is not indexed before it is filled.
        if (position < 0 || subject.isEmpty() || message.isEmpty()) {
            Util.showToast(this, "Pick a recipient and type a subject and a message");
            return;
        }
        // With no file the part is null, and Retrofit leaves a null part out of the multipart
        // body.
        MultipartBody.Part part = attachment == null ? null
                : MultipartBody.Part.createFormData("attachment", attachment.getName(), Util.prepareRequestBody(attachment, attachmentType));
        showProgress(true);
        ServiceLoader.createService(AppService.class).composeCommunication("mobile", Util.getUser(this).getToken(),
                staff[position].get("pk").getAsLong(), subject, message, part).enqueue(new CallbackHandlerImpl<JsonObject>(this, true, true, JsonObject.class) {
            @Override
            protected void success(JsonObject data) {
                Util.showToast(ComposeCommunicationActivity.this, "Communication sent");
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
