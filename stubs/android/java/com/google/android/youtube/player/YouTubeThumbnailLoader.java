// Stand-in for YouTube's Android Player API thumbnail loader (com.google.android.youtube.player.YouTubeThumbnailLoader), not served by any registry.
package com.google.android.youtube.player;

/**
 * Reports a video's thumbnail to its listener: loaded (the view keeps what it shows) for a video
 * id, failed for none.
 */
public class YouTubeThumbnailLoader {

    public enum ErrorReason {
        UNKNOWN
    }

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    private final YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    public void setVideo(String videoId) {
        if (listener == null) {
            return;
        }
        if (videoId == null || videoId.isEmpty()) {
            listener.onThumbnailError(view, ErrorReason.UNKNOWN);
        } else {
            listener.onThumbnailLoaded(view, videoId);
        }
    }
}
