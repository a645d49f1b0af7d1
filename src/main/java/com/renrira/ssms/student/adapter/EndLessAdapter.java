/*
 * Builds ViewPager pages that each show one day's homework. When the pager asks for a page, its
 * position is turned into an offset counted back from the last page, and that offset is requested
 * from the server while a progress bar hides the form. On success, updateHomework fills the
 * subject list, the attachment cards and the date. The offset-0 page also stores its response in
 * preferences under a per-student key, and it falls back to that stored copy when its request
 * fails. Arrow labels on each page move the shared pager one step either way.
 */
package com.renrira.ssms.student.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renrira.ssms.R;
import com.renrira.ssms.ScrollableGalleryViewActivity;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.extended.DownloadClickListener;
import com.renrira.ssms.model.Album;
import com.renrira.ssms.model.AlbumImage;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.model.SubjectHomework;
import com.renrira.ssms.util.FileFinder;
import com.renrira.ssms.util.PageChangeListener;
import com.renrira.ssms.util.PreferencesUtil;
import com.renrira.ssms.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class EndLessAdapter extends PagerAdapter {

    private Activity context;
    private ViewPager pager;
    /**
     * Number of pages, which is also the base for turning a position into the server offset.
     */
    private int count;
    private PageChangeListener<Integer> pageChangeListener;

    public EndLessAdapter(Activity context, int count, ViewPager pager) {
        this.context = context;
        this.count = count;
        this.pager = pager;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the root view that instantiateItem returns, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.day_homework_fragment, container, false);
        // The page must be attached to the container here; destroyItem removes it again.
        container.addView(rootView);
        final FlexboxLayout attachmentsLayout = (FlexboxLayout) rootView.findViewById(R.id.attachments_layout);
        final ListView listView = rootView.findViewById(R.id.homework_list);
        final TextView tvDate = (TextView) rootView.findViewById(R.id.homework_date);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_indicator);
        // The theme-aware getColor overload only exists from API 23 (M), so older devices use the
        // one-argument form to tint the spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    context.getResources().getColor(R.color.colorPrimaryFast, context.getTheme()), PorterDuff.Mode.MULTIPLY);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    context.getResources().getColor(R.color.colorPrimaryFast), PorterDuff.Mode.MULTIPLY);
        }
        final View form = rootView.findViewById(R.id.app_form);
        // Offset counts back from the last page: with count 7, position 6 gives 0 and position 0
        // gives 6. Position stays in 0..count-1, so the difference is never positive and abs only
        // negates it.
        final int offset = Math.abs(position - count + 1);
        final TextView rightArrow = (TextView) rootView.findViewById(R.id.right_arrow);
        final TextView leftArrow = (TextView) rootView.findViewById(R.id.left_arrow);

        // The right arrow goes to a higher position, which is a lower offset, so it is disabled on
        // the offset-0 page. The left arrow is disabled at offset count-1, which is position 0.
        // With count 1, both arrows are disabled.
        if (offset > 0) {
            rightArrow.setEnabled(true);
            rightArrow.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            rightArrow.setEnabled(false);
            rightArrow.setTextColor(context.getResources().getColor(R.color.gray));
        }
        if (offset < count - 1) {
            leftArrow.setEnabled(true);
            leftArrow.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            leftArrow.setEnabled(false);
            leftArrow.setTextColor(context.getResources().getColor(R.color.gray));
        }


        Student student = Util.getStudent(context);
        AppService appService = ServiceLoader.createService(AppService.class);
        // The request uses the stored student's token and this page's offset; the remaining
        // arguments are fixed values.
        Call<ZResponse> call = appService.studentHomework("mobile", student.getToken(), offset, 1, true);

        // INVISIBLE keeps the form's space in the layout while loading, and every callback path
        // makes it visible again.
        form.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        call.enqueue(new CallbackHandlerImpl<JsonObject>(context, true, true, JsonObject.class) {
            @Override
            protected void failure(Response<ZResponse> serviceResponse) {
                form.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (offset == 0) {
                    JsonObject homeworkObject = PreferencesUtil.readObject(JsonObject.class, context, getKey(), null);
                    if (homeworkObject != null) {
                        updateHomework(homeworkObject, listView, attachmentsLayout, tvDate);
                    }
                }
            }

            @Override
            protected void failure(Throwable t) {
                form.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (offset == 0) {
                    JsonObject homeworkObject = PreferencesUtil.readObject(JsonObject.class, context, getKey(), null);
                    if (homeworkObject != null) {
                        updateHomework(homeworkObject, listView, attachmentsLayout, tvDate);
                    }
                }
            }

            @Override
            protected void success(final JsonObject jsonObject) {
                form.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                updateHomework(jsonObject, listView, attachmentsLayout, tvDate);
                // Only offset 0 is stored, keyed by the student's pk. The write comes after
                // rendering, so a response that makes updateHomework throw is never saved.
                if (offset == 0) {
                    PreferencesUtil.writeObject(context, getKey(), jsonObject);
                }
            }
        });

        // Arrows step from the pager's current item, not from this page's own position.
        rightArrow.setOnClickListener(v -> {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        });

        leftArrow.setOnClickListener(v -> {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        });


        return rootView;
    }

    /**
     * Expects the response to contain homework_subjects, attachments and date. Each attachment
     * object becomes a card appended to the flexbox, and image attachments also join an album for
     * the gallery. The subjects are then converted to SubjectHomework and listed, and the date is
     * written last.
     */
    private void updateHomework(JsonObject jsonObject, ListView listView, FlexboxLayout flexboxLayout, TextView tvDate) {
        JsonArray jsonArray = jsonObject.get("homework_subjects").getAsJsonArray();
        JsonArray attachments = jsonObject.get("attachments").getAsJsonArray();

        final Album album = new Album();
        final List<AlbumImage> images = new ArrayList<>();
        // Counts only image attachments, so it gives each image's place in the album, not in the
        // attachments array; for [pdf, image, image] the images get 0 and 1.
        int index = 0;

        for (JsonElement element : attachments) {
            // Null or non-object entries get no card.
            if (element != null && element.isJsonObject()) {
                final JsonObject albumImageJobj = element.getAsJsonObject();
                View attachmentView = LayoutInflater.from(context).inflate(R.layout.add_homework_attachment, flexboxLayout, false);
                ImageView image = attachmentView.findViewById(R.id.image);
                TextView fileName = attachmentView.findViewById(R.id.file_name);
                TextView fileSize = attachmentView.findViewById(R.id.file_size);
                TextView mimeTypeIcon = attachmentView.findViewById(R.id.mime_type_icon);
                ImageButton downloadButton = (ImageButton) attachmentView.findViewById(R.id.download_button);
                MaterialButton openButton = (MaterialButton) attachmentView.findViewById(R.id.button_open);
                // The attachment field holds a JSON string, which is parsed again to reach ctype,
                // pk, original_file_name and url.
                JsonObject attachment = Util.convert(albumImageJobj.get("attachment").getAsString(), JsonObject.class);
                JsonElement ctypeElement = attachment.get("ctype");
                // A missing or JSON-null ctype stays empty, which sends the attachment down the
                // non-image branch.
                String ctype = "";
                if (ctypeElement != null && !ctypeElement.isJsonNull()) {
                    ctype = ctypeElement.getAsString();
                }
                // pk is read as an int and widened to long for the file lookup and download
                // listener.
                final long pk = attachment.get("pk").getAsInt();
                final String originalFileName = attachment.get("original_file_name").getAsString();
                String title = "";
                // The title is optional; a missing, null or empty one is replaced by the original
                // file name before it is displayed.
                if (albumImageJobj.has("title")) {
                    if (!albumImageJobj.get("title").isJsonNull()) {
                        title = albumImageJobj.get("title").getAsString();
                    }
                }
                String url = attachment.get("url").getAsString();

                Util.setIconByMimeType(context, mimeTypeIcon, ctype);

                // Any content type containing "image" counts as an image.
                if (ctype.contains("image")) {
                    image.setVisibility(View.VISIBLE);
                    // Copies index before the increment below, so a click opens the gallery at
                    // this image.
                    final int itemIndex = index;
                    // The album is filled at click time, after the loop has added every image, so
                    // the gallery gets the full list.
                    image.setOnClickListener(v -> {
                        if (images.size() > 0) {
                            album.setImages(images);
                            Intent intent = new Intent(context, ScrollableGalleryViewActivity.class);
                            intent.putExtra("index", itemIndex);
                            intent.putExtra("album", album);
                            intent.putExtra("editable", false);
                            context.startActivity(intent);
                        }
                    });

                    AlbumImage albumImage = new AlbumImage();
                    albumImage.setImage(url);
                    albumImage.setImage_type(ctype);
                    albumImage.setPk(pk);
                    albumImage.setTitle(originalFileName);
                    albumImage.setIndex(index);
                    index++;
                    images.add(albumImage);
                    // Glide shows a placeholder until the attachment URL has loaded into the card.
                    Glide.with(context).load(attachment.get("url").getAsString())
                            .fitCenter()
                            .placeholder(R.drawable.placeholder_image)
                            .into(image);
                } else {
                    // For non-images the image view is hidden, but the URL is still fetched on a
                    // background thread and decoded. A null bitmap, from an IOException or data
                    // that cannot be decoded, leaves the view as it is.
                    image.setVisibility(View.GONE);
                    new AsyncTask<String, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(String... params) {
                            try {
                                URL imageUrl = new URL(params[0]);
                                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                InputStream stream = connection.getInputStream();
                                return BitmapFactory.decodeStream(stream);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            if (result != null) {
                                image.setImageBitmap(null);
                                image.setImageBitmap(result);
                            }
                        }
                    }.execute(url);
                }
                // If FileFinder locates the file under Homework_files, the card offers Open,
                // otherwise Download. Both buttons take the same listener arguments. The hidden
                // button's listener is cleared so the card has only one active action.
                if (FileFinder.findFile(context, originalFileName, ctype, pk, "Homework_files")) {
                    openButton.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                    openButton.setOnClickListener(new DownloadClickListener(context, originalFileName, ctype, pk, "Homework_files", url));
                    downloadButton.setOnClickListener(null);
                } else {
                    downloadButton.setOnClickListener(new DownloadClickListener(context, originalFileName, ctype, pk, "Homework_files", url));
                    openButton.setOnClickListener(null);
                    openButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(title)) {
                    title = originalFileName;
                }
                fileName.setText(title);
                flexboxLayout.addView(attachmentView);
            }
        }

        // The anonymous TypeToken subclass keeps the generic List<SubjectHomework> type, which a
        // class literal cannot express.
        Type listType = new TypeToken<List<SubjectHomework>>() {
        }.getType();
        // The array is serialised back to a JSON string and then converted into typed objects.
        List<SubjectHomework> subjectHomeworks = Util.convert(Util.json(jsonArray), listType);
        listView.setAdapter(new HomeworkListAdapter(context, R.layout.homework_item, subjectHomeworks.toArray(new SubjectHomework[subjectHomeworks.size()])));
        Util.updateListViewSize(listView);
        tvDate.setText(jsonObject.get("date").getAsString());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so nothing is restored for these pages.
        return null;
    }

    public PageChangeListener<Integer> getPageChangeListener() {
        return pageChangeListener;
    }

    public void setPageChangeListener(PageChangeListener<Integer> pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Cache key is a fixed prefix plus the current student's pk, so pk 42 gives "Homework-42".
     */
    private String getKey() {
        return "Homework-" + Util.getStudent(context).getPk();
    }
}
