/*
 * Shows the homework subjects and attachments for one class and date, loaded from the server in
 * onPostCreate. When the screen is editable, the user can add attachments and upload everything
 * together. Attachments come from the gallery, a document picker or the camera. Single picks and
 * camera photos first go through ImageWithEditTextActivity to get a title, while multi-selections
 * are added at once without one. Picker results are handled on an AsyncTask background thread, and
 * every adapter or view update is sent back with runOnUiThread. The fields filePath and imageUri
 * carry the chosen item from the picker result to the title-editor result, and totalSize counts
 * added bytes against MAX_SIZE.
 */
package com.renrira.ssms;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renrira.ssms.adapters.HomeworkAdapter;
import com.renrira.ssms.adapters.HomeworkAttachmentAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.extended.DataCallback;
import com.renrira.ssms.model.AttachmentData;
import com.renrira.ssms.model.SubjectsHomeworkData;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Reads the intent extras editable, send_sms, send_notification, class_pk and date; the first
 * three are read in onCreate and the last two in onPostCreate.
 */
public class UploadHomeworkDetailActivity extends BaseActivity {

    /**
     * Request codes for activities launched from this screen; gallery and document picks use
     * Constants.Requests.ATTACHMENTS instead.
     */
    public static final int REQUEST_SELECT_PICTURE = 0x01;
    public static final int REQUEST_PICK_FROM_CAMERA = 0x02;
    public static final int REQUEST_IMAGE_TITLE_EDIT = 0x03;

    private static final String TAG = "UploadHomework";
    /**
     * Combined byte limit of 20,000,000 bytes for attachments added in this screen, checked in
     * addAttachment.
     */
    private final long MAX_SIZE = 20000000;
    private HomeworkAttachmentAdapter attachmentAdapter;
    /**
     * Absolute path of the latest camera target file, set by createImageFile and kept across
     * recreation by onSaveInstanceState.
     */
    private String mCurrentPhotoPath;
    private int pk;
    private String date;
    private MenuItem saveMenuItem, attachMenuItem;
    /**
     * Flags from the launching intent, copied unchanged into the upload JSON.
     */
    private boolean sendNotification, sendSMS;
    /**
     * Content Uri of a single gallery or document pick, held until the title editor returns.
     */
    private Uri imageUri;
    /**
     * Set only for a camera capture; when it is non-null, the next title-editor result belongs to
     * the camera photo rather than to imageUri.
     */
    private File filePath;
    /**
     * Running byte sum of the attachments accepted by addAttachment, lowered by
     * subtractSizeFromTotalSize.
     */
    private long totalSize = 0L;
    private HomeworkAdapter homeworkAdapter;
    private ListView homeworkList;
    private ListView attachmentList;
    private ScrollView scrollView;
    /**
     * When false, both adapters are put in read-only mode and the save and attach menu items are
     * hidden.
     */
    private boolean editable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_homework_detail);

        // When the extras are absent, the defaults make the screen editable and leave SMS and
        // notification off.
        editable = getIntent().getBooleanExtra("editable", true);
        sendSMS = getIntent().getBooleanExtra("send_sms", false);
        sendNotification = getIntent().getBooleanExtra("send_notification", false);

        setupGenericToolbar(editable ? "Assign Homework" : "Homework");

        homeworkList = findViewById(R.id.homework_detail_list);
        attachmentList = findViewById(R.id.homework_attachment_list);
        scrollView = findViewById(R.id.scroll_view);

        attachmentAdapter = new HomeworkAttachmentAdapter(this, new ArrayList<>());
        attachmentAdapter.setEditable(editable);
        attachmentList.setAdapter(attachmentAdapter);

        homeworkAdapter = new HomeworkAdapter(this, new ArrayList<>());
        homeworkAdapter.setEditable(editable);
        homeworkList.setAdapter(homeworkAdapter);

        // A screen recreated while the camera app was in front still knows where the photo goes.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("photo_path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore it; without it, the camera result would build a File from
        // a null path.
        outState.putString("photo_path", mCurrentPhotoPath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are hidden in read-only mode; the references are kept so settingLayout can
        // hide them later when no subjects exist.
        getMenuInflater().inflate(R.menu.menu_attach_save, menu);
        menu.findItem(R.id.menu_save).setVisible(editable);
        menu.findItem(R.id.menu_attach).setVisible(editable);
        saveMenuItem = menu.findItem(R.id.menu_save);
        attachMenuItem = menu.findItem(R.id.menu_attach);
        return true;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The load starts here, after onCreate has built the adapters that settingLayout fills.
        pk = getIntent().getIntExtra("class_pk", 0);
        date = getIntent().getStringExtra("date");
        getHomework(pk, date);

    }

    /**
     * Fetches the subjects and existing attachments for the class and date. Both failure paths
     * only hide the progress indicator, and success passes the data to settingLayout.
     */
    private void getHomework(int classPk, String date) {
        showProgress(true);
        User user = Util.getUser(this);
        AppService appService = ServiceLoader.createService(AppService.class);
        appService.homework("mobile", user.getToken(), classPk, date).enqueue(new CallbackHandlerImpl<SubjectsHomeworkData>(this, true, true, SubjectsHomeworkData.class) {
            @Override
            protected void failure(Throwable throwable) {
                hideProgress();

            }

            @Override
            protected void failure(Response<ZResponse> response) {
                hideProgress();

            }

            @Override
            protected void success(SubjectsHomeworkData data) {
                hideProgress();
                settingLayout(data);
            }

        });
    }

    /**
     * With zero subjects nothing can be assigned, so a toast explains this and the save and attach
     * actions are hidden; otherwise both lists receive the server rows.
     */
    private void settingLayout(SubjectsHomeworkData data) {
        if (data.getHomeworkSubjects().length == 0) {
            Toast.makeText(this, "No Subjects Available For This Class", Toast.LENGTH_LONG).show();
            saveMenuItem.setVisible(false);
            attachMenuItem.setVisible(false);
        } else {
            homeworkAdapter.addAll(data.getHomeworkSubjects());
            homeworkAdapter.notifyDataSetChanged();
            attachmentAdapter.addAll(data.getHomeworkAttachments());
            attachmentAdapter.notifyDataSetChanged();

            // Both list heights are recalculated through Util after their rows change.
            Util.updateListViewSize(homeworkList);
            Util.updateListViewSize(attachmentList);
        }
    }

    /**
     * Launches the camera only when some app handles ACTION_IMAGE_CAPTURE and the target file was
     * created. The photo is written to a FileProvider Uri, so onActivityResult reads it back from
     * mCurrentPhotoPath rather than from the result Intent.
     */
    public void pickFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(TAG, "File Creation Error");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.example.school.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_PICK_FROM_CAMERA);
            }
        }
    }

    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        //for multiple image
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // ATTACHMENTS is shared with pickFile, so gallery and document picks are handled by one
        // branch in onActivityResult.
        startActivityForResult(intent, Constants.Requests.ATTACHMENTS);

    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory and records its path for the
     * camera result. The name is JPEG_, then a yyyyMMdd_HHmmss stamp, then the unique digits that
     * createTempFile adds.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Lowers the running total by the given byte count, so later additions have that much more
     * room under MAX_SIZE.
     */
    public void subtractSizeFromTotalSize(long sizeInBytes) {
        this.totalSize -= sizeInBytes;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_FROM_CAMERA) {


                // The path comes from createImageFile or from the restored state; filePath marks
                // the coming title-editor result as a camera photo.
                File f = new File(mCurrentPhotoPath);
                filePath = f;
                AsyncTask.execute(() -> {
                    try {
                        startImageTitleEditActivity(f.getAbsolutePath());
                        // The media scan makes the new photo visible to gallery apps.
                        galleryAddPic();
                    } catch (Exception ex) {
                        String message = ex.getMessage();
                        runOnUiThread(() -> Util.showToast(this, message));
                    }
                });
            } else if (requestCode == Constants.Requests.ATTACHMENTS) {
                // Multi-select pickers return their items in ClipData, while a single pick may
                // come only through getData.
                ClipData clipData = data.getClipData();
                AsyncTask.execute(() -> {
                    try {
                        // A missing or empty ClipData falls back to the single Uri, and exactly
                        // one clip item also goes through the title editor. Two or more items are
                        // added at once with a null title, so each row takes its file name as
                        // title.
                        if (clipData == null || clipData.getItemCount() <= 0) {
                            Uri pickedUri = data.getData();
                            if (pickedUri != null) {
                                imageUri = pickedUri;
                                startImageTitleEditActivity(pickedUri);
                            }
                        } else if (clipData.getItemCount() == 1) {
                            imageUri = clipData.getItemAt(0).getUri();
                            startImageTitleEditActivity(imageUri);
                        } else {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                addAttachmentWithTitle(clipData.getItemAt(i).getUri(), null);
                            }
                        }
                    } catch (Exception ex) {
                        String message = ex.getMessage();
                        runOnUiThread(() -> Util.showToast(this, message));
                    }
                });

            } else if (requestCode == REQUEST_IMAGE_TITLE_EDIT) {
                AsyncTask.execute(() -> {
                    try {
                        // A non-null filePath means this title belongs to a camera capture; it is
                        // cleared afterwards so a later gallery pick is not taken for it.
                        if (filePath != null) {
                            String title = data.getStringExtra("text");
                            addCaptureImageFile(filePath, title);
                            filePath = null;
                        } else {
                            String title = data.getStringExtra("text");
                            addAttachmentWithTitle(imageUri, title);

                        }
                    } catch (Exception ex) {
                        String message = ex.getMessage();
                        runOnUiThread(() -> Util.showToast(this, message));
                    }
                });
            }

        } else {
            // A cancelled picker, camera or title editor drops any pending camera file, so the
            // next title result uses imageUri.
            filePath = null;
        }
    }

    /**
     * Called from background threads, so the launch is posted to the UI thread; this overload
     * passes a content Uri as image_uri, while the path overload below uses image_path.
     */
    private void startImageTitleEditActivity(Uri imageUri) {
        Intent intent = new Intent(this, ImageWithEditTextActivity.class);
        intent.putExtra("image_uri", imageUri);
        runOnUiThread(() -> {
            startActivityForResult(intent, REQUEST_IMAGE_TITLE_EDIT);
        });
    }

    private void startImageTitleEditActivity(String filePath) {
        Intent intent = new Intent(this, ImageWithEditTextActivity.class);
        intent.putExtra("image_path", filePath);
        runOnUiThread(() -> {
            startActivityForResult(intent, REQUEST_IMAGE_TITLE_EDIT);
        });
    }

    /**
     * Builds the attachment details for a camera file. The MIME type is looked up from the
     * extension of its path, and the Uri is a file Uri.
     */
    private void addCaptureImageFile(File filePath, String title) throws Exception {
        long length = filePath.length();
        String name = filePath.getName();
        String path = filePath.getAbsolutePath();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        Uri fromFile = Uri.fromFile(filePath);
        addAttachment(filePath, fromFile, length, name, mime, title);
    }

    /**
     * Adds one row after a size check. It throws when the file is null or when the new size would
     * push the total past MAX_SIZE, and the calling lambda turns the message into a toast.
     */
    private void addAttachment(File file, Uri uri, long size, String name, String mime, String title) throws Exception {
        if (file == null) {
            throw new Exception("File Cannot be Decoded");
        } else {
            // Example: with 15,000,000 bytes already added, a 6,000,000-byte file gives
            // 21,000,000, which is over the limit, so the total goes back to 15,000,000 and the
            // exception is thrown.
            this.totalSize += size;
            if (this.totalSize > MAX_SIZE) {
                //this logic will stop adding file if combined size reaches max
                this.totalSize -= size;
                String formattedSize = Util.getFormattedShortSize(this, MAX_SIZE);
                String error = "The files you are trying to send exceed the " + formattedSize + " total attachment limit";
                throw new Exception(error);
            }
            // The row is built inside runOnUiThread because the adapter and list views are changed
            // there, while this method runs on a background thread.
            if (mime != null && name != null) {
                runOnUiThread(() -> {
                    AttachmentData attachmentData = new AttachmentData();
                    attachmentData.setAttachment(null);
                    attachmentData.setTitle(title);
                    attachmentData.setImageUri(uri);
                    attachmentData.setSize(size);
                    // This second setTitle decides the title: an empty or null title falls back to
                    // the file name.
                    attachmentData.setTitle(TextUtils.isEmpty(title) ? name : title);
                    attachmentData.setMimeType(mime);
                    attachmentData.setFilePath(file);

                    attachmentAdapter.add(attachmentData);
                    attachmentAdapter.notifyDataSetChanged();
                    Util.updateListViewSize(attachmentList);

                    // Posted so the scroll runs after the list update has been laid out, bringing
                    // the new row into view.
                    scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));

                });
            } else {
                // No row is added, so its size is not counted either.
                this.totalSize -= size;
            }
        }
    }

    /**
     * Looks up the size, display name and MIME type of a content Uri and resolves it to a File
     * through Util; a null File makes addAttachment throw.
     */
    private void addAttachmentWithTitle(Uri uri, String title) throws Exception {
        long size = Util.getFileSizeFromURI(this, uri);
        String name = Util.getFileNameFromURI(this, uri);
        String mime = getContentResolver().getType(uri);

        File file = Util.getRealFileFromUri(this, uri, mime);

        addAttachment(file, uri, size, name, mime, title);

    }

    /**
     * Only attachments with a pk of zero or less are sent as file parts, numbered from file_0 in
     * list order. Their titles and indexes go into file_detail, and the metadata goes into one
     * JSON text part.
     */
    private void uploadData(int classPk, String date) {
        Gson gson = new GsonBuilder()
                .create();
        JsonObject fileDetails = new JsonObject();
        Map<String, RequestBody> params = new HashMap<>();
        List<AttachmentData> objects = attachmentAdapter.getObjects();
        List<AttachmentData> attachments = new ArrayList<>();
        for (AttachmentData attachmentData :
                objects) {
            if (attachmentData.getPk() <= 0) {
                attachments.add(attachmentData);
            }
        }
        for (int i = 0; i < attachments.size(); i++) {
            AttachmentData data = attachments.get(i);
            RequestBody file = RequestBody.create(MediaType.parse(data.getMimeType()), data.getFilePath());
            // The key closes the part name's quote and appends a filename, so the multipart header
            // carries the real file name once the key is placed inside name="...".
            params.put("file_" + i + "\"; filename=\"" + data.getFilePath().getName(), file);

            JsonObject nestedObject = new JsonObject();
            // Example: two new files titled "Page 1" and "   " give file_detail
            // {file_0:{index:0,title:"Page 1"}, file_1:{index:1}}, because a blank title is left
            // out; file_count is then 2.
            nestedObject.addProperty("index", i);

            if (data.getTitle() != null && data.getTitle().trim().length() > 0) {
                nestedObject.addProperty("title", data.getTitle().trim());
            }

            fileDetails.add("file_" + i, nestedObject);
        }


        // The homework rows and the deleted attachments are serialised by Gson exactly as the
        // adapters currently hold them.
        JsonArray jsonArray = gson.toJsonTree(homeworkAdapter.getObjects()).getAsJsonArray();
        JsonArray deletedJsonArray = gson.toJsonTree(attachmentAdapter.getDeletedAttachments()).getAsJsonArray();

        JsonObject files = new JsonObject();

        files.add("file_detail", fileDetails);
        files.addProperty("file_count", params.size());
        files.addProperty("section_pk", classPk);
        files.addProperty("date", date);
        files.add("data", jsonArray);
        files.add("deleted_attachments", deletedJsonArray);
        files.addProperty("send_sms", sendSMS);
        files.addProperty("send_notification", sendNotification);

        User user = Util.getUser(getBaseContext());

        AppService appService = ServiceLoader.createService(AppService.class);
        // The metadata travels as a single text/plain body beside the file parts.
        Call<JsonObject> call = appService.newUploadHomework("mobile", user != null ? user.getToken() : null, params,
                RequestBody.create(MediaType.parse("text/plain"), files.toString()));
        showProgress(true);
        // On success the caller gets RESULT_OK and the screen closes; on failure the screen stays
        // open, and only a response failure shows a toast.
        call.enqueue(new DataCallback<JsonObject>(this, true) {
            @Override
            protected void failure(Throwable t) {
                showProgress(false);
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                showProgress(false);
                Toast.makeText(getBaseContext(), "Homework Uploading Failed", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                showProgress(false);
                Toast.makeText(getBaseContext(), "Homework Uploaded", Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_save:
                uploadData(pk, date);
                return true;
            case R.id.menu_attach:
                showPopupOptions();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Broadcasts a media scan for the camera file; the send is posted to the UI thread because the
     * caller runs in the background.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        runOnUiThread(() -> {
            this.sendBroadcast(mediaScanIntent);
        });
    }

    /**
     * Shows the gallery, camera and document choices anchored to the attach item; MenuPopupHelper
     * is used so the items' icons are shown.
     */
    private void showPopupOptions() {
        PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.menu_attach));
        popupMenu.inflate(R.menu.menu_media_attachment);
        popupMenu.setOnMenuItemClickListener(item -> {
            // Cleared on every choice, so a leftover camera file cannot take the title result of a
            // gallery or document pick.
            filePath = null;
            switch (item.getItemId()) {
                case R.id.menu_gallery:
                    pickFromGallery();
                    break;
                case R.id.menu_camera:
                    pickFromCamera();
                    break;
                case R.id.menu_doc:
                    pickFile();
                    break;
            }
            return true;
        });
        MenuPopupHelper menuHelper = new MenuPopupHelper(UploadHomeworkDetailActivity.this, (MenuBuilder) popupMenu.getMenu(), findViewById(R.id.menu_attach));
        menuHelper.setForceShowIcon(true);
        menuHelper.setGravity(Gravity.END);
        menuHelper.show();
    }

    /**
     * Opens any openable document type with multi-select, sharing the ATTACHMENTS request code
     * with gallery picks.
     */
    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, Constants.Requests.ATTACHMENTS);

    }
}
