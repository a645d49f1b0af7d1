/*
 * Shows an album's images in a zoomable, scrollable gallery and uploads images added to it.
 * onCreate reads the album and an editable flag from the intent. An album whose pk is zero or less
 * is shown from its own image list. Otherwise its images are fetched from the server, cached in
 * preferences under "album_images" plus the pk, and read back from that cache when the request
 * fails. Picked images are appended to the album and the gallery is rebuilt. saveAlbum sends every
 * image whose pk is zero or less, with a JSON description, and a successful upload finishes the
 * activity with RESULT_OK.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.extended.DataCallback;
import com.renrira.ssms.image.PicassoImageLoader;
import com.renrira.ssms.model.Album;
import com.renrira.ssms.model.AlbumImage;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.scrollgalleryview.MediaInfo;
import com.renrira.ssms.scrollgalleryview.ScrollGalleryView;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.PreferencesUtil;
import com.renrira.ssms.util.Util;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ScrollableGalleryViewActivity extends BaseActivity {

    /**
     * Request code given to the image picker and checked again in onActivityResult to recognise
     * its result.
     */
    private int REQUEST_CODE_PICKER = 100;

    private ScrollGalleryView scrollGalleryView;
    /**
     * Taken from the "album" intent extra; its image list is the one the gallery, saveAlbum,
     * onActivityResult and deleteMedia all read and change.
     */
    private Album album;
    /**
     * True when the intent has no "editable" extra; updateView passes it to every MediaInfo and to
     * the gallery's fragment setup.
     */
    private boolean editable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrollable_gallery_view);
        this.album = getIntent().getParcelableExtra("album");
        this.editable = getIntent().getBooleanExtra("editable", true);

        // A pk of zero or less marks an album not yet on the server, so the gallery is built
        // straight from the parcelled images, which must then be a non-null list.
        if (album.getPk() <= 0) {
            updateView();
        } else {
            fetchImages(album.getPk());
        }
    }

    /**
     * Requests the album's images with the user's token and shows a progress dialog until a
     * callback runs. Success replaces the album's images and caches the array, while either kind
     * of failure falls back to the cached array for the same pk.
     */
    private void fetchImages(long albumPk) {
        User user = Util.getUser(this);
        AppService service = ServiceLoader.createService(AppService.class);
        String token = user.getToken();
        Call<ZResponse> call = service.albumImages("mobile", token, albumPk);
        showProgress("Loading photos....");
        call.enqueue(new CallbackHandlerImpl<AlbumImage[]>(this, true, true, AlbumImage[].class) {
            @Override
            protected void failure(Throwable error) {
                hideProgress();
                // The cache key joins the prefix and the pk, so album 42 reads "album_images42",
                // the key success writes for that album.
                AlbumImage[] images = PreferencesUtil.readObject(AlbumImage[].class, getBaseContext(), "album_images" + albumPk, null);
                // With no cached array, or an empty one, updateView is not called and the gallery
                // is never set up.
                if (images != null && images.length > 0) {
                    album.setImages(new ArrayList<>(Arrays.asList(images)));
                    updateView();
                }
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                hideProgress();
                // A reply that is not a success takes the same cache fallback as a network
                // failure.
                AlbumImage[] images = PreferencesUtil.readObject(AlbumImage[].class, getBaseContext(), "album_images" + albumPk, null);
                if (images != null && images.length > 0) {
                    album.setImages(new ArrayList<>(Arrays.asList(images)));
                    updateView();
                }
            }

            @Override
            protected void success(AlbumImage[] images) {
                hideProgress();
                album.setImages(new ArrayList<>(Arrays.asList(images)));
                // Cached after the list is set, so a later failed fetch for this album can still
                // show these images.
                PreferencesUtil.writeObject(getBaseContext(), "album_images" + albumPk, images);
                updateView();
            }
        });

    }

    /**
     * Wraps each album image in a MediaInfo with a Picasso loader for its path or URL, then sets
     * up the gallery and opens it at the "index" extra, 0 when absent.
     */
    private void updateView() {
        List<AlbumImage> images = album.getImages();
        List<MediaInfo> data = new ArrayList<>(images.size());
        for (AlbumImage albumImage : images) {
            PicassoImageLoader loader = new PicassoImageLoader(albumImage.getImage());
            // Depends only on the album, so every entry gets the same flag, unlike resetImages,
            // which derives it from the images.
            boolean isNewAlbum = album.getPk() <= 0;
            data.add(MediaInfo.mediaLoader(loader, albumImage, editable, isNewAlbum));
        }

        int imageIndex = getIntent().getIntExtra("index", 0);
        scrollGalleryView = findViewById(R.id.scroll_gallery_view);
        scrollGalleryView.setThumbnailSize(100)
                .setZoom(true)
                .setFragmentManager(getSupportFragmentManager(), editable);

        scrollGalleryView.addMedia(data);
        // Called after addMedia so that imageIndex points into the entries just added.
        scrollGalleryView.setCurrentItem(imageIndex);
    }

    /**
     * Builds one upload from the images whose pk is zero or less: a file part for each, plus a
     * JSON object describing them, then hands both to uploadFile. Images already saved are
     * skipped, so with nothing new the JSON still goes out with image_count 0. Does nothing when
     * album is null.
     */
    public void saveAlbum() {
        if (album != null) {
            Map<String, RequestBody> requestBodyMap = new HashMap<>();
            // Counts only new images, so part names run image_0, image_1 without gaps even when
            // saved images sit between them.
            int i = 0;
            JsonObject albumImageDetails = new JsonObject();
            // One compressor serves every file, fitting it within 900 by 1000 and re-encoding it
            // as JPEG at quality 90.
            Compressor compressor = new Compressor(this)
                    .setMaxWidth(900)
                    .setMaxHeight(1000)
                    .setQuality(90)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG);
            for (AlbumImage image : album.getImages()) {
                if (image.getPk() <= 0) { // Add unsaved files.
                    File file = new File(image.getImage());
                    // Size in KiB: a 512000-byte file gives 500.0, above the 200 limit, so it is
                    // compressed, while a 150 KiB file is sent as it is.
                    double previous = file.length() / 1024D;
                    if (previous > 200D) {
                        try {
                            file = compressor.compressToFile(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The new size uses integer division, so it is rounded down, unlike the
                    // previous value.
                    Log.e(file.getName() + " File Size", "Previous[" + previous + "]" + "   " + "New[" + (file.length() / 1024) + "]");

                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
                    // The embedded quote closes the name, so a header built as name="key" comes
                    // out as name="image_0"; filename="photo.jpg".
                    String filePart = "image_" + i + "\"; filename=\"" + file.getName();
                    // One entry per new image, so the map size becomes image_count below.
                    requestBodyMap.put(filePart, requestFile);

                    // The index here is the part number i, which links this detail to its part
                    // name, not the image's own index.
                    JsonObject fileDetail = new JsonObject();
                    fileDetail.addProperty("index", i);
                    // Titles that are empty or only whitespace are left out; others are sent
                    // trimmed.
                    if (image.getTitle() != null && image.getTitle().trim().length() > 0) {
                        fileDetail.addProperty("title", image.getTitle().trim());
                    }
                    albumImageDetails.add("image_" + i, fileDetail);
                    i++;
                }
            }

            JsonObject data = new JsonObject();
            // A saved album is identified by its pk alone, while a new one sends its title and
            // date instead.
            if (album.getPk() > 0) {
                data.addProperty("pk", album.getPk());
            } else {
                data.addProperty("title", album.getTitle());
                data.addProperty("date", album.getDate());
            }
            data.add("album_image_details", albumImageDetails);
            data.addProperty("image_count", requestBodyMap.size());
            uploadFile(data, requestBodyMap);
        }
    }

    /**
     * Sends the part map and the JSON, as a text/plain body, with the user's token. Only success
     * sets RESULT_OK and closes the activity; either failure just hides the progress dialog and
     * leaves the activity open.
     */
    private void uploadFile(JsonObject data, Map<String, RequestBody> requestBodyMap) {

        showProgress("Uploading Image.");
        AppService service = ServiceLoader.createService(AppService.class);
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), data.toString());
        Call<JsonObject> call = service.saveAlbum("mobile", Util.getUser(this).getToken(), requestBodyMap, requestBody);
        call.enqueue(new DataCallback<JsonObject>(this) {
            @Override
            protected void failure(Throwable error) {
                hideProgress();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                hideProgress();
            }

            @Override
            protected void success(Response<JsonObject> response) {
                Log.e("imageUrl", response.body().toString());
                hideProgress();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Opens the picker in folder mode, allowing up to 10 images and the camera, with captures
     * saved under "SSMS_CAMERA"; the result comes back to onActivityResult under
     * REQUEST_CODE_PICKER.
     */
    public void selectMoreImages() {
        ImagePicker.with(this)
                .setFolderMode(true)
                .setFolderTitle("Folder")
                .setImageTitle("Tap to select")
                .setMultipleMode(true)
                .setMaxSize(10)
                .setShowCamera(true)
                .setSavePath("SSMS_CAMERA")
                .setRequestCode(REQUEST_CODE_PICKER)
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result with data is handled, so cancelling leaves the album as
        // it was.
        if (requestCode == REQUEST_CODE_PICKER && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
            List<AlbumImage> albumImages = album.getImages();
            // An album without an image list gets a new one attached, so saveAlbum and deleteMedia
            // later see the added images.
            if (albumImages == null) {
                albumImages = new ArrayList<>();
                album.setImages(albumImages);
            }
            // Indices start at 1 for each pick and restart on the next, so two picks of 2 images
            // each give 1, 2, 1, 2.
            int imageIndex = 0;
            for (Image image : images) {
                imageIndex++;
                AlbumImage albumImage = new AlbumImage();
                albumImage.setImage(image.getPath());
                albumImage.setIndex(imageIndex);
                albumImages.add(albumImage);
            }
            resetImages(albumImages);
        }
    }

    /**
     * Rebuilds the gallery from the given list with every entry editable, whatever the editable
     * extra said. Here the new-album flag is true when any image has a pk of zero or less, so
     * adding one picked image to a saved album turns it on for every entry.
     */
    private void resetImages(List<AlbumImage> images) {
        List<MediaInfo> data = new ArrayList<>(images.size());
        boolean isNewAlbum = false;
        for (AlbumImage image : images) {
            // One unsaved image settles the flag, so the loop stops at the first.
            if (image.getPk() <= 0) {
                isNewAlbum = true;
                break;
            }
        }
        for (AlbumImage albumImage : images) {
            PicassoImageLoader loader = new PicassoImageLoader(albumImage.getImage());
            data.add(MediaInfo.mediaLoader(loader, albumImage, true, isNewAlbum));
        }
        // Needs scrollGalleryView, which only updateView assigns.
        scrollGalleryView.resetMedia(data);
    }

    /**
     * Removes the image only from the local list; nothing is sent to the server here. The gallery
     * is rebuilt, and the activity then finishes with RESULT_OK at once.
     */
    public void deleteMedia(MediaInfo info) {
        album.getImages().remove(info.getImage());
        resetImages(album.getImages());

        setResult(RESULT_OK);
        finish();
    }
}
