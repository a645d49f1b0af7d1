/*
 * Binds a paged list of video galleries into a RecyclerView with a load-more footer, showing each
 * gallery's title, video count, date and a YouTube thumbnail. A thumbnail view gets its loader
 * through an asynchronous initialize; the shared ThumbnailListener stores that loader in
 * thumbnailViewToLoaderMap so later binds of the same recycled view just call setVideo. The view's
 * tag carries the video id, so the callback that finishes initialization knows which video to
 * load. Tapping a row fetches that gallery's videos from the server with the user's token, shows a
 * progress dialog on the host activity and opens VideoListActivity with the result.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.renrira.ssms.R;
import com.renrira.ssms.VideoListActivity;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.Video;
import com.renrira.ssms.model.VideoGallery;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.ContentProvider;
import com.renrira.ssms.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class VideoGalleryAdapter extends AbstractRecyclerViewFooterAdapter<VideoGallery> {

    /**
     * Keyed by view identity. Entries are added only in onInitializationSuccess, and the bind step
     * checks here to choose between initialize and setVideo.
     */
    private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap;
    /**
     * One instance serves every thumbnail view; each callback receives the view, so no per-row
     * state is needed.
     */
    private final ThumbnailListener thumbnailListener;

    public VideoGalleryAdapter(Context context, RecyclerView recyclerView, List<VideoGallery> galleries,
                               OnLoadMoreListener onLoadMoreListener) {
        super(context, recyclerView, galleries, onLoadMoreListener);
        this.thumbnailViewToLoaderMap = new HashMap<>();
        this.thumbnailListener = new ThumbnailListener();
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_gallery_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        VideoGallery videoGallery = getItem(position);
        // getId is the video id string. It is stored on the view so the asynchronous init callback
        // reads the id of whatever gallery is bound when it fires, not when initialize was called.
        viewHolder.thumbnailView.setTag(videoGallery.getId());
        // A count of 12 gives "12 videos"; the wording does not change for a count of one.
        viewHolder.videoCountView.setText(String.format("%s videos", String.valueOf(videoGallery.getCount())));
        viewHolder.titleView.setText(videoGallery.getTitle());
        // The pattern prints a two-digit day, short month name and four-digit year.
        viewHolder.dateView.setText(Util.formatDate(videoGallery.getDate(), "dd MMM yyyy"));
        // A recycled view reuses the loader it was given; a new view is initialized. The tag set
        // above decides which video the loader fetches.
        YouTubeThumbnailLoader loader = thumbnailViewToLoaderMap.get(viewHolder.thumbnailView);
        if (loader == null) {
            viewHolder.thumbnailView.initialize(ContentProvider.getYoutubeApiKey(context), thumbnailListener);
        } else {
            // The placeholder replaces the previous gallery's image while the recycled view's new
            // thumbnail loads.
            viewHolder.thumbnailView.setImageResource(R.drawable.loading_thumbnail);
            loader.setVideo(videoGallery.getId());
        }
    }

    /**
     * Takes the gallery's pk, not its video id. The context is cast to BaseActivity here and in
     * every callback, so this adapter must be created with a BaseActivity.
     */
    private void openVideoAlbum(long videoGalleryPk) {
        User user = Util.getUser(context);
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ResponseBody> call = service.videos("mobile", user.getToken(), videoGalleryPk);
        ((BaseActivity) context).showProgress("");
        call.enqueue(new CallbackHandler<Video[]>(context, true, Video[].class) {
            @Override
            protected void failure(Throwable t) {
                ((BaseActivity) VideoGalleryAdapter.this.context).hideProgress();
            }

            @Override
            protected void failure(Response<ResponseBody> errorResponse) {
                ((BaseActivity) VideoGalleryAdapter.this.context).hideProgress();
            }

            @Override
            protected void success(Video[] videos) {
                ((BaseActivity) VideoGalleryAdapter.this.context).hideProgress();
                // The fetched videos are handed to the next screen as an extra rather than being
                // kept in this adapter.
                Intent intent = new Intent(VideoGalleryAdapter.this.context, VideoListActivity.class);
                intent.putExtra("videos", videos);
                VideoGalleryAdapter.this.context.startActivity(intent);
            }
        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final YouTubeThumbnailView thumbnailView;
        private final TextView titleView;
        private final TextView videoCountView;
        private final TextView dateView;

        public MyViewHolder(View v) {
            super(v);
            // The whole row is the click target, not just the thumbnail.
            v.setOnClickListener(this);
            thumbnailView = (YouTubeThumbnailView) v.findViewById(R.id.thumbnail);
            titleView = (TextView) v.findViewById(R.id.title);
            videoCountView = (TextView) v.findViewById(R.id.video_count);
            dateView = (TextView) v.findViewById(R.id.date);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the item was removed or a layout pass is pending; the click is
            // dropped instead of reading the wrong item.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            VideoGallery videoGallery = getItem(position);
            openVideoAlbum(videoGallery.getPk());
        }
    }

    private final class ThumbnailListener implements YouTubeThumbnailView.OnInitializedListener, YouTubeThumbnailLoader.OnThumbnailLoadedListener {
        @Override
        public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
            // Registers for load results on this loader; only the error callback changes the view.
            loader.setOnThumbnailLoadedListener(this);
            // Recorded only on success, so a view whose initialization failed is initialized again
            // on its next bind.
            thumbnailViewToLoaderMap.put(view, loader);
            view.setImageResource(R.drawable.loading_thumbnail);
            // Reads the tag now, so if the view was rebound while initializing, the loader fetches
            // the newest gallery's video.
            loader.setVideo((String) view.getTag());
        }

        @Override
        public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result) {
            // Shows a fallback image; no loader exists for this view, so the map is left
            // unchanged.
            view.setImageResource(R.drawable.no_thumbnail);
        }

        @Override
        public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {

        }

        @Override
        public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
            // Same fallback as an init failure, but the loader stays mapped and is reused on the
            // next bind.
            view.setImageResource(R.drawable.no_thumbnail);
        }
    }
}
