// Stand-in for the nguyenhoanglam ImagePicker library's builder (com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker), not served by any registry.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the picker screen for a result. The answer is the library's: RESULT_OK with the extra
 * "ImagePickerImages", an ArrayList of model.Image, given by whoever drives the picker. The settings
 * are taken and not used: there is no device gallery here to browse.
 */
public class ImagePicker {
    private final Activity activity;
    private int requestCode;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker setFolderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker setFolderTitle(String title) {
        return this;
    }

    public ImagePicker setImageTitle(String title) {
        return this;
    }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        return this;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker setSavePath(String path) {
        return this;
    }

    public ImagePicker setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}
