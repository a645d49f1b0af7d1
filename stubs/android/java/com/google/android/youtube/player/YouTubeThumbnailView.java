// Stand-in for YouTube's Android Player API thumbnail view (com.google.android.youtube.player.YouTubeThumbnailView), not served by any registry.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView: it shows what its listener sets (the app's placeholders), since no thumbnail can be
 * fetched from YouTube here. initialize fails without an API key and otherwise hands over a loader.
 */
public class YouTubeThumbnailView extends ImageView {

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_API_KEY);
        } else {
            listener.onInitializationSuccess(this, new YouTubeThumbnailLoader(this));
        }
    }
}
