/*
 * Builds an empty two-line adapter and wires taps, then fills the adapter from a single albums
 * request. The editable flag is read once from the "options" JSON extra and handed to every album
 * opened. An empty result leaves the list blank and shows a toast.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.Album;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

/**
 * The school's photo albums (the gallery menu); a tap opens one in ScrollableGalleryViewActivity,
 * editable when the menu's options say "editable": true.
 */
public class AlbumListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        setupGenericToolbar("Gallery");
        JsonObject options = Util.convert(getIntent().getStringExtra("options"), JsonObject.class);
        // A missing or unparsable options value, or one without the key, means not editable.
        boolean editable = options != null && options.has("editable") && options.get("editable").getAsBoolean();
        ListView list = findViewById(R.id.album_list);
        ArrayAdapter<Album> adapter = new ArrayAdapter<Album>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter inflates or recycles the two-line row and puts the album's
                // toString text into text1; both lines are then overwritten with the title and the
                // date.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getDate());
                return row;
            }
        };
        list.setAdapter(adapter);
        // Passes the Album object itself as an extra, so it has to be Parcelable or Serializable
        // for putExtra to accept it.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, ScrollableGalleryViewActivity.class)
                .putExtra("album", adapter.getItem(position))
                .putExtra("editable", editable)));

        AppService service = ServiceLoader.createService(AppService.class);
        showProgress(true);
        service.albums("mobile", Util.getUser(this).getToken()).enqueue(new CallbackHandlerImpl<Album[]>(this, true, true, Album[].class) {
            @Override
            protected void success(Album[] albums) {
                // Adding to the adapter refreshes the list at once; this screen loads only once,
                // so nothing is cleared first.
                adapter.addAll(albums);
                if (albums.length == 0) {
                    Toast.makeText(getApplicationContext(), "Albums Not Found", Toast.LENGTH_LONG).show();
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
