package com.renrira.ssms.scrollgalleryview;

import com.renrira.ssms.image.PicassoImageLoader;
import com.renrira.ssms.model.AlbumImage;

/**
 * One image of the gallery: its loader and album image. editable: it may be deleted; isNewAlbum:
 * the album holds images not yet saved, so it may be saved.
 */
public class MediaInfo {
    private final PicassoImageLoader loader;
    private final AlbumImage image;
    private final boolean editable;
    private final boolean newAlbum;

    private MediaInfo(PicassoImageLoader loader, AlbumImage image, boolean editable, boolean newAlbum) {
        this.loader = loader;
        this.image = image;
        this.editable = editable;
        this.newAlbum = newAlbum;
    }

    public static MediaInfo mediaLoader(PicassoImageLoader loader, AlbumImage image, boolean editable, boolean isNewAlbum) {
        return new MediaInfo(loader, image, editable, isNewAlbum);
    }

    public PicassoImageLoader getLoader() {
        return loader;
    }

    public AlbumImage getImage() {
        return image;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isNewAlbum() {
        return newAlbum;
    }
}
