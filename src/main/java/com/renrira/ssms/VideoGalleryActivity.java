/*
 * Fetches every video gallery in a single request and hands them to VideoGalleryAdapter in a
 * vertical RecyclerView. The adapter starts empty and receives the whole array on success. An
 * empty array also shows a "Videos Not Found" toast. Both failure callbacks do nothing here.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.adapters.VideoGalleryAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.VideoGallery;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;

/** The school's video galleries (the videos menu), listed by VideoGalleryAdapter. */
public class VideoGalleryActivity extends BaseActivity {
    /**
     * This is a field rather than a local because the load-more lambda refers to it inside its own
     * initializer. The lambda reads it only when called, after the constructor has assigned it.
     */
    private VideoGalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);
        setupGenericToolbar("Videos");
        RecyclerView list = findViewById(R.id.video_gallery_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // all galleries come in one answer: a load-more only drops the footer again
        adapter = new VideoGalleryAdapter(this, list, new ArrayList<>(), () -> adapter.removeItem(null));
        list.setAdapter(adapter);

        AppService service = ServiceLoader.createService(AppService.class);
        showProgress(true);
        service.videoGalleries("mobile", Util.getUser(this).getToken()).enqueue(
                new CallbackHandlerImpl<VideoGallery[]>(this, true, true, VideoGallery[].class) {
                    @Override
                    protected void success(VideoGallery[] galleries) {
                        // The array is added even when it is empty, before the toast is shown.
                        adapter.addItems(Arrays.asList(galleries));
                        if (galleries.length == 0) {
                            Toast.makeText(getApplicationContext(), "Videos Not Found", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    protected void failure(Response<ZResponse> response) {
                    }

                    @Override
                    protected void failure(Throwable t) {
                    }
                });
    }
}
