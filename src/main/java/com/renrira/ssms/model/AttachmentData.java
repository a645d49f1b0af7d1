package com.renrira.ssms.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * A homework attachment. A saved one has a pk and its server details as JSON text in attachment
 * (ctype, pk, original_file_name, url, size); a new one (pk 0) holds its local file in the
 * transient members, which Gson leaves out.
 */
public class AttachmentData {
    private long pk;
    private String title;
    private String attachment;
    private long size;
    private String mimeType;
    private transient Uri imageUri;
    private transient File filePath;
    private transient Bitmap bitmapImage;
    private transient boolean fromCamera;
    private transient boolean fromGallery;

    public long getPk() {
        return pk;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public File getFilePath() {
        return filePath;
    }

    public void setFilePath(File filePath) {
        this.filePath = filePath;
    }

    public void setBitmapImage(Bitmap bitmapImage) {
        this.bitmapImage = bitmapImage;
    }

    public void setFromCamera(boolean fromCamera) {
        this.fromCamera = fromCamera;
    }

    public void setFromGallery(boolean fromGallery) {
        this.fromGallery = fromGallery;
    }
}
