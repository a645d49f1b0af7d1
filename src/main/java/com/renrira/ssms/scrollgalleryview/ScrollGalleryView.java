/*
 * One list of MediaInfo drives both the pager and the thumbnail strip. Thumbnails are appended in
 * step with that list, so a thumbnail's index equals its page position. setFragmentManager must
 * run before addMedia or resetMedia, and setThumbnailSize before them too, since the size is read
 * when each thumbnail is made. updateControls runs after each change of page or media to refresh
 * the thumbnail alpha and the visibility of the buttons.
 */
package com.renrira.ssms.scrollgalleryview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renrira.ssms.R;
import com.renrira.ssms.ScrollableGalleryViewActivity;
import com.renrira.ssms.image.PicassoImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An album's images, one per swipeable page (pinch or double tap to zoom), over a strip of
 * thumbnails that open their page. When editable it offers to add images, to delete the one shown
 * (if its MediaInfo is editable) and to save the album (if it holds unsaved images); each calls back
 * into the ScrollableGalleryViewActivity that holds this view.
 */
public class ScrollGalleryView extends LinearLayout {
    /**
     * Shared by the pager adapter, the thumbnail listeners and the buttons; change it only through
     * addMedia or resetMedia so the strip stays aligned with the pages.
     */
    private final List<MediaInfo> media = new ArrayList<>();
    private final ViewPager pager;
    private final LinearLayout thumbnails;
    private final View addButton, deleteButton, saveButton;
    /**
     * In pixels, converted from dp by setThumbnailSize; it is 0 until then, which gives zero-size
     * thumbnails.
     */
    private int thumbnailSize;
    private boolean zoom;
    private boolean editable;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.scroll_gallery_view, this, true);
        pager = findViewById(R.id.gallery_pager);
        thumbnails = findViewById(R.id.thumbnails_container);
        addButton = findViewById(R.id.gallery_add);
        deleteButton = findViewById(R.id.gallery_delete);
        saveButton = findViewById(R.id.gallery_save);
        addButton.setOnClickListener(v -> activity().selectMoreImages());
        // Passes the MediaInfo of the current page to the activity; this view's own list changes
        // only through a later addMedia or resetMedia.
        deleteButton.setOnClickListener(v -> activity().deleteMedia(media.get(pager.getCurrentItem())));
        saveButton.setOnClickListener(v -> activity().saveAlbum());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateControls();
            }
        });
    }

    private ScrollableGalleryViewActivity activity() {
        // Throws ClassCastException if the view sits in any other context, such as a wrapping
        // context.
        return (ScrollableGalleryViewActivity) getContext();
    }

    /** The thumbnails' side in dp. */
    public ScrollGalleryView setThumbnailSize(int size) {
        // Example: a size of 64 at density 2.0 gives 128 px; the int cast drops any fraction.
        thumbnailSize = (int) (size * getResources().getDisplayMetrics().density);
        return this;
    }

    public ScrollGalleryView setZoom(boolean zoom) {
        this.zoom = zoom;
        return this;
    }

    public void setFragmentManager(FragmentManager fragmentManager, boolean editable) {
        this.editable = editable;
        // Resumes only the page on screen; the state adapter saves and destroys fragments that
        // leave the pager's window.
        pager.setAdapter(new FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // zoom is read when a page is made, so setZoom affects only pages created after
                // it.
                return ImageFragment.create(media.get(position).getImage().getImage(), zoom);
            }

            @Override
            public int getCount() {
                return media.size();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Without this, FragmentStatePagerAdapter would keep old fragments at their
                // positions after resetMedia and show images no longer in media.
                return POSITION_NONE; // pages are rebuilt when the media change
            }
        });
        updateControls();
    }

    public void addMedia(List<MediaInfo> infos) {
        for (MediaInfo info : infos) {
            // Captured per item, so each thumbnail opens the page at which its media was added.
            int position = media.size();
            media.add(info);
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setLayoutParams(new LayoutParams(thumbnailSize, thumbnailSize));
            thumbnail.setOnClickListener(v -> setCurrentItem(position));
            info.getLoader().loadThumbnail(getContext(), thumbnail, thumbnailSize);
            thumbnails.addView(thumbnail);
        }
        // Needs setFragmentManager first, because getAdapter is null until then.
        pager.getAdapter().notifyDataSetChanged();
        updateControls();
    }

    public void resetMedia(List<MediaInfo> infos) {
        // Clearing both the list and the strip before addMedia makes the thumbnail positions start
        // again at 0.
        media.clear();
        thumbnails.removeAllViews();
        addMedia(infos);
    }

    public void setCurrentItem(int position) {
        // false jumps straight to the page without animating through the pages between.
        pager.setCurrentItem(position, false);
        updateControls();
    }

    /** The shown image's thumbnail stands out; the actions follow the shown image. */
    private void updateControls() {
        int current = pager.getCurrentItem();
        for (int i = 0; i < thumbnails.getChildCount(); i++) {
            thumbnails.getChildAt(i).setAlpha(i == current ? 1f : 0.5f);
        }
        // Guards an empty album, where getCurrentItem is 0 but media has no entry; delete and save
        // are then hidden.
        MediaInfo info = current < media.size() ? media.get(current) : null;
        // The add action follows the editable flag given to setFragmentManager, not any MediaInfo.
        addButton.setVisibility(editable ? VISIBLE : GONE);
        deleteButton.setVisibility(info != null && info.isEditable() ? VISIBLE : GONE);
        // Save needs both flags of the shown MediaInfo, so it appears and disappears as the pages
        // change.
        saveButton.setVisibility(info != null && info.isEditable() && info.isNewAlbum() ? VISIBLE : GONE);
    }

    /** One page: the image, zoomed by a pinch (1x to 4x) or a double tap (2.5x, again: back). */
    public static class ImageFragment extends Fragment {
        static ImageFragment create(String url, boolean zoom) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putBoolean("zoom", zoom);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(inflater.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image loads from the url in the fragment's arguments, which survive when the
            // fragment is recreated.
            new PicassoImageLoader(requireArguments().getString("url")).loadMedia(inflater.getContext(), image);
            if (requireArguments().getBoolean("zoom")) {
                ScaleGestureDetector pinch = new ScaleGestureDetector(inflater.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        scale(image, image.getScaleX() * detector.getScaleFactor());
                        return true;
                    }
                });
                GestureDetector taps = new GestureDetector(inflater.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Example: at 1x a double tap goes to 2.5x; above 1x, for example after a
                        // pinch to 3x, it goes back to 1x.
                        scale(image, image.getScaleX() > 1f ? 1f : 2.5f);
                        return true;
                    }
                });
                // The non-short-circuit | makes both detectors see every event; with || the tap
                // detector would miss any event the pinch detector consumed.
                image.setOnTouchListener((v, event) -> pinch.onTouchEvent(event) | taps.onTouchEvent(event));
            }
            return image;
        }

        private static void scale(View view, float scale) {
            // Clamps to the range 1x to 4x: a pinch asking for 5.2 stays at 4, and one asking for
            // 0.7 stays at 1.
            scale = Math.max(1f, Math.min(4f, scale));
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
