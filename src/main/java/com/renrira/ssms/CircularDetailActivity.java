/*
 * Shows one circular: its publish date, its title, its HTML description in a WebView and one row
 * per attachment. The circular comes from the "circular" Parcelable extra, or, when that is
 * absent, is fetched by primary key in onPostCreate. Both paths store it in the circular field and
 * draw it through updateView. The pencil action opens AddNewCircularActivity with the stored
 * circular. When that screen returns the EDIT_CIRCULAR result code, its extras are copied into a
 * result for this activity's own caller and this screen closes. onRestart redraws from the stored
 * circular.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.extended.DownloadClickListener;
import com.renrira.ssms.font.SSMSIconsTextView;
import com.renrira.ssms.model.Circular;
import com.renrira.ssms.model.CircularAttachment;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.FileFinder;
import com.renrira.ssms.util.Util;

import retrofit2.Call;
import retrofit2.Response;

public class CircularDetailActivity extends BaseActivity {

    private WebView webview;
    private TextView circularDateView;
    private TextView circularTitleView;
    private LinearLayout attachments;
    private LinearLayout linearLayoutWebView;

    /**
     * Circular currently shown, set in onPostCreate from the extra or from the fetch result and
     * read by the edit action and onRestart.
     */
    private Circular circular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular_detail);
        setupGenericToolbar("Circular Detail");

        // A missing extra defaults to true, so a caller must pass false to hide the edit action.
        boolean editable = getIntent().getBooleanExtra("editable", true);
        SSMSIconsTextView ok = (SSMSIconsTextView) findViewById(R.id.ok_action);
        if (editable) {
            ok.setText(R.string.ssms_icon_pencil);
            ok.setOnClickListener(v -> {
                Intent addIntent = new Intent(CircularDetailActivity.this, AddNewCircularActivity.class);
                addIntent.putExtra("editMode", true);
                addIntent.putExtra("circular", circular);
                // The result arrives in onActivityResult, which checks only the result code and
                // not this request code 203.
                startActivityForResult(addIntent, 203);
            });
        } else {
            // INVISIBLE rather than GONE keeps the action's space in the toolbar layout.
            ok.setVisibility(View.INVISIBLE);
        }

        circularDateView = (TextView) findViewById(R.id.circular_date);
        circularTitleView = (TextView) findViewById(R.id.circular_title);
        attachments = (LinearLayout) findViewById(R.id.attachments);

        webview = (WebView) findViewById(R.id.webview_circular);
        webview.getSettings().setJavaScriptEnabled(true);

        // Returning false lets the WebView load links tapped in the description itself, instead of
        // handing them to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });

        linearLayoutWebView = (LinearLayout) findViewById(R.id.linear_layout_webview_circular);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The seven edited fields are copied one by one into a fresh intent, so any other extra
        // from the edit screen is dropped. A missing pk becomes -1.
        if (resultCode == Constants.Requests.EDIT_CIRCULAR) {
            long pk = data.getLongExtra("circular_pk", -1);
            String title = data.getStringExtra("title");
            String publishDate = data.getStringExtra("publish_date");
            boolean publicOnly = data.getBooleanExtra("public", false);
            String date = data.getStringExtra("date");
            String month = data.getStringExtra("month");
            String description = data.getStringExtra("description");

            Intent intent = new Intent();
            intent.putExtra("circular_pk", pk);
            intent.putExtra("title", title);
            intent.putExtra("date", date);
            intent.putExtra("public", publicOnly);
            intent.putExtra("publish_date", publishDate);
            intent.putExtra("month", month);
            intent.putExtra("description", description);

            // The edit is forwarded under the same EDIT_CIRCULAR code, and finishing closes this
            // detail screen once an edit has been made.
            setResult(Constants.Requests.EDIT_CIRCULAR, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's Up button behaves like Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onPostCreate runs after onCreate has bound every view field, so updateView can use them
     * here.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // This local shadows the field, and the field is assigned after drawing.
        Circular circular = getIntent().getParcelableExtra("circular");
        if (circular != null) {
            updateView(circular);
            this.circular = circular;
        } else {
            showProgress(true);
            // A missing pk defaults to 0, and that value is sent to the service as is.
            long circularId = getIntent().getLongExtra("circular_pk", 0);
            User user = Util.getUser(this);
            AppService service = ServiceLoader.createService(AppService.class);
            Call<ZResponse> circularCall = service.circular("mobile", user.getToken(), circularId);
            // Every outcome (exception, error response or success) hides the progress indicator.
            circularCall.enqueue(new CallbackHandlerImpl<Circular>(this, true, true, Circular.class) {
                @Override
                protected void failure(Throwable t) {
                    CircularDetailActivity.this.showProgress(false);
                }

                @Override
                protected void failure(Response<ZResponse> response) {
                    CircularDetailActivity.this.showProgress(false);
                }

                @Override
                protected void success(Circular circular) {
                    CircularDetailActivity.this.showProgress(false);
                    // The circular is stored before drawing, so the edit action and onRestart both
                    // see the fetched circular.
                    CircularDetailActivity.this.circular = circular;
                    CircularDetailActivity.this.updateView(circular);
                }
            });
        }
    }

    /**
     * Redrawing on restart recomputes each attachment's download or open icon, so a file fetched
     * while this screen was stopped shows as available.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.circular != null) {
            updateView(this.circular);
        }
    }

    /**
     * Fills the date and title, shows or hides the description, and rebuilds the attachment rows,
     * recomputing each one's file availability.
     */
    private void updateView(Circular circular) {
        circularDateView.setText(circular.getPublish_date());
        circularTitleView.setText(circular.getTitle());
        // A null or empty description hides the whole WebView container rather than loading an
        // empty page.
        if (circular.getDescription() == null || circular.getDescription().isEmpty()) { //Hide webview
            linearLayoutWebView.setVisibility(View.GONE);
        } else {
            // loadDataWithBaseURL takes the HTML string as UTF-8 text without URL or base64
            // encoding. Base and history URLs are null.
            webview.loadDataWithBaseURL(null, circular.getDescription(), "text/html", "utf-8", null);
        }

        if (circular.getAttachments() != null && circular.getAttachments().length > 0) {
            attachments.setVisibility(View.VISIBLE);
            // The container is cleared first, because onRestart calls this again and the rows
            // would otherwise be duplicated.
            attachments.removeAllViews();

            for (CircularAttachment attachment : circular.getAttachments()) {

                // Inflating against the container with attachToRoot false gives the row the right
                // layout params; it is added explicitly at the end of the loop.
                View view = getLayoutInflater().inflate(R.layout.circular_attachment, attachments, false);
                final TextView icon = (TextView) view.findViewById(R.id.file_icon);
                TextView name = (TextView) view.findViewById(R.id.file_name);
                final TextView circularAttachmentDownloadTextView = (TextView) view.findViewById(R.id.download_file);

                // Each attachment carries its details as a JSON string with the keys ctype, pk,
                // original_file_name and url.
                JsonObject attachmentJson = Util.convert(attachment.getAttachment(), JsonObject.class);

                JsonElement ctypeObj = attachmentJson.get("ctype");
                String ctype = "";

                // A missing or JSON-null ctype leaves ctype empty, which gives the generic icon.
                // The empty string is also what FileFinder and the click listener receive.
                if (ctypeObj != null && !ctypeObj.isJsonNull()) {
                    ctype = ctypeObj.getAsString();
                    updateResource(icon, ctype);
                } else {
                    updateResource(icon, "");
                }

                // pk is read through the element's JSON text: a bare number such as 42 gives "42"
                // and parses, while a quoted "42" keeps its quotes and makes Long.valueOf throw
                // NumberFormatException.
                long attachmentDownloadPk = Long.valueOf(attachmentJson.get("pk").toString());
                String attachmentDownloadOriginalFileName = attachmentJson.get("original_file_name").getAsString();
                String attachmentDownloadUrl = attachmentJson.get("url").getAsString();
                name.setText(attachmentDownloadOriginalFileName);
                // FileFinder is given the name, ctype, pk and the "Circular" category. A true
                // result shows the open-folder icon and a false result shows the download icon.
                boolean fileIsAvailable = FileFinder.findFile(this, attachmentDownloadOriginalFileName, ctype, attachmentDownloadPk, "Circular");
                if (fileIsAvailable) {
                    circularAttachmentDownloadTextView.setText(R.string.ssms_icon_folder_open);
                } else {
                    circularAttachmentDownloadTextView.setText(R.string.ssms_icon_download);
                }
                // The whole row is clickable, and the listener gets the same four keys as
                // FileFinder plus the attachment URL.
                view.setOnClickListener(new DownloadClickListener(this, attachmentDownloadOriginalFileName, ctype, attachmentDownloadPk, "Circular", attachmentDownloadUrl));

                attachments.addView(view);
            }
        } else {
            // With no attachments the list is hidden and the WebView container is stretched to
            // full height.
            attachments.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = linearLayoutWebView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLayoutWebView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Maps a MIME type to an icon and a color, testing the branches top to bottom with the first
     * match winning. Exact types are compared ignoring case, but the powerpoint and image tests
     * use case-sensitive contains. For example, "image/png" reaches the image branch, while
     * "IMAGE/PNG" falls through to the generic attach icon. Spreadsheets share the generic icon
     * and grey color with the fallback.
     */
    private void updateResource(TextView icon, String ctype) {
        if (ctype.equalsIgnoreCase("application/pdf")) {
            icon.setText(R.string.ssms_icon_file_pdf);
            icon.setTextColor(Util.getColor(this, R.color.material_red_500));
        } else if (ctype.equalsIgnoreCase("application/vnd.ms-excel") || ctype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            icon.setText(R.string.ssms_icon_attach);
            icon.setTextColor(Util.getColor(this, R.color.material_grey_700));
        } else if (ctype.equalsIgnoreCase("application/msword") || ctype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            icon.setText(R.string.ssms_icon_file_word);
            icon.setTextColor(Util.getColor(this, R.color.material_teal_500));
        } else if (ctype.equalsIgnoreCase("application/x-gzip") || ctype.equalsIgnoreCase("application/zip") || ctype.equalsIgnoreCase("application/x-compressed-zip") || ctype.equalsIgnoreCase("application/zip, application/x-compressed-zip")) {
            icon.setText(R.string.ssms_icon_file_archive);
            icon.setTextColor(Util.getColor(this, R.color.material_blue_500));
        } else if (ctype.equalsIgnoreCase("application/vnd.ms-powerpointtd>") || ctype.contains("powerpoint") || ctype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            icon.setText(R.string.ssms_icon_file_powerpoint);
            icon.setTextColor(Util.getColor(this, R.color.material_teal_500));
        } else if (ctype.contains("image")) {
            icon.setText(R.string.ssms_icon_file_image);
            icon.setTextColor(Util.getColor(this, R.color.material_orange_700));
        } else {
            icon.setText(R.string.ssms_icon_attach);
            icon.setTextColor(Util.getColor(this, R.color.material_grey_700));
        }
    }

}
