/*
 * Shows a student's or a parent's photo, with the name from the extras, and, when the "editable"
 * extra is set, lets the user pick a new image. The picked image is sent as a multipart upload
 * with the token, the profile key and an image type of student, father or mother. On success the
 * URL from the reply's "file" field goes back to the caller with result code EDIT_IMAGE and the
 * activity finishes. Until the upload succeeds, the caller gets no result.
 */
package com.renrira.ssms.ucrop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.io.File;
import java.io.IOException;

import okhttp3.MultipartBody;
import retrofit2.Response;

/**
 * Shows a student's photo, or a parent's when "parent_name" is given ("isFatherImage" tells which),
 * and, when "editable", replaces it: the picked image is uploaded for "student_profile_pk" and the
 * caller gets result code EDIT_IMAGE with the stored image's URL in the extra "file". There is no
 * cropping step.
 */
public class UpdateStudentImageActivity extends BaseActivity {
    /**
     * Request code that ties the picker's result to this activity's request in onActivityResult.
     */
    private static final int PICK_IMAGE = 301;

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_student_image);
        // The caller supplies the toolbar title, so the same screen serves student and parent
        // photos.
        setupGenericToolbar(getIntent().getStringExtra("title"));
        String parentName = getIntent().getStringExtra("parent_name");
        TextView nameView = findViewById(R.id.image_name);
        // A parent name, when given, takes the place of the student's name.
        nameView.setText(parentName != null ? parentName : getIntent().getStringExtra("student_name"));
        imageView = findViewById(R.id.update_image);
        // The placeholder shows while loading and when the "image" extra is missing.
        Glide.with(this).load(getIntent().getStringExtra("image")).placeholder(R.drawable.default_student).into(imageView);
        View chooseButton = findViewById(R.id.choose_image);
        // Without the "editable" extra, the button is hidden and the screen only shows the image.
        chooseButton.setVisibility(getIntent().getBooleanExtra("editable", false) ? View.VISIBLE : View.GONE);
        chooseButton.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling, another request code or a result without a URI leaves the screen unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    private void upload(Uri uri) {
        // The content resolver may not know the type; image/jpeg is then assumed for the file and
        // the request body.
        String mimeType = getContentResolver().getType(uri);
        if (mimeType == null) {
            mimeType = "image/jpeg";
        }
        File file;
        try {
            // An IOException from Util.getRealFileFromUri is treated like a null result: a toast,
            // and nothing is uploaded.
            file = Util.getRealFileFromUri(this, uri, mimeType);
        } catch (IOException e) {
            file = null;
        }
        if (file == null) {
            Util.showToast(this, "Could not read the image");
            return;
        }
        // The preview switches to the picked image before the upload starts.
        Glide.with(this).load(uri).into(imageView);
        String imageType = "student";
        // A parent name means a parent photo: father when "isFatherImage" is true, otherwise
        // mother, because the default is false.
        if (getIntent().getStringExtra("parent_name") != null) {
            imageType = getIntent().getBooleanExtra("isFatherImage", false) ? "father" : "mother";
        }
        // student_profile_pk travels as text, whatever number type the caller put in the extra.
        String studentProfilePk = String.valueOf(getIntent().getExtras().get("student_profile_pk"));
        // The form field is named "image" and carries the file's own name.
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", file.getName(),
                Util.prepareRequestBody(file, mimeType));
        showProgress("Uploading image");
        AppService service = ServiceLoader.createService(AppService.class);
        service.updateStudentImage(Constants.DEFAULT_PLATFORM, Util.getUser(this).getToken(), studentProfilePk,
                imageType, image).enqueue(new CallbackHandlerImpl<JsonObject>(this, true, true, JsonObject.class) {
            @Override
            protected void success(JsonObject data) {
                Intent result = new Intent();
                // The reply must hold a "file" field; its string is what the caller receives.
                result.putExtra("file", data.get("file").getAsString());
                // EDIT_IMAGE is the code both callers test for.
                setResult(Constants.Requests.EDIT_IMAGE, result);
                // Finishing returns the result set just above to the caller.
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
