/*
 * Lists the titles of the Video array passed as a Parcelable array extra. A tap opens that video's
 * link with an ACTION_VIEW intent, so whichever app handles the link plays it.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.model.Video;

import java.util.Arrays;

/** The videos of a gallery (extra "videos"), by title; a tap plays the video's link in a viewer. */
public class VideoListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        setupGenericToolbar("Videos");
        Parcelable[] extra = getIntent().getParcelableArrayExtra("videos");
        // getParcelableArrayExtra returns a Parcelable[], which cannot be cast to Video[].
        // Arrays.copyOf with Video[].class builds a typed array and throws ArrayStoreException if
        // any element is not a Video.
        Video[] videos = Arrays.copyOf(extra, extra.length, Video[].class);
        String[] titles = new String[videos.length];
        for (int i = 0; i < videos.length; i++) {
            titles[i] = videos[i].getTitle();
        }
        ListView list = findViewById(R.id.video_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // Positions map straight into videos, because titles was built in the same order.
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videos[position].getLink()))));
    }
}
