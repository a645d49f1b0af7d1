package com.renrira.ssms.image;

import android.content.Context;
import android.widget.ImageView;

import com.renrira.ssms.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Loads one album image, a URL or a file path on the device (a picked image not yet saved), through
 * Picasso.
 */
public class PicassoImageLoader {
    private final String url;

    public PicassoImageLoader(String url) {
        this.url = url;
    }

    public void loadMedia(Context context, ImageView imageView) {
        request(context).into(imageView);
    }

    public void loadThumbnail(Context context, ImageView imageView, int size) {
        request(context).resize(size, size).centerCrop().into(imageView);
    }

    private RequestCreator request(Context context) {
        Picasso picasso = Picasso.with(context);
        RequestCreator request = url != null && url.startsWith("/") ? picasso.load(new File(url)) : picasso.load(url);
        return request.placeholder(R.drawable.image_placeholder).error(R.drawable.image_broken);
    }
}
