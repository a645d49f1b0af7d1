/*
 * Lists downloadable files in a paged RecyclerView whose footer and load-more handling come from
 * AbstractRecyclerViewFooterAdapter. Binding and clicking each parse the item's attachment into a
 * JsonObject to read original_file_name, ctype and url. The row icon shows whether FileFinder
 * already has the file under "Downloads", and tapping that icon starts a DownloadFileAsync for the
 * url.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.R;
import com.renrira.ssms.model.Download;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;
import com.renrira.ssms.util.DownloadFileAsync;
import com.renrira.ssms.util.FileFinder;
import com.renrira.ssms.util.Util;

import java.util.Calendar;
import java.util.List;

public class DownloadAdapter extends AbstractRecyclerViewFooterAdapter<Download> {


    public DownloadAdapter(Context context, RecyclerView recyclerView, List<Download> downloads, OnLoadMoreListener loadMoreListener) {
        super(context, recyclerView, downloads, loadMoreListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_download, parent, false);
        return new DownloadAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        DownloadAdapter.MyViewHolder mHolder = (DownloadAdapter.MyViewHolder) holder;
        Download download = getItem(position);
        // The file pk is used when present, otherwise the download's own pk. The click handler
        // uses the same key, so the icon and the download refer to the same file.
        long pk;
        if (download.getFile_pk() == null) {
            pk = download.getPk();
        } else {
            pk = Long.valueOf(download.getFile_pk());
        }
        JsonObject jsonObject = Util.convert(download.getAttachment(), JsonObject.class);
        // original_file_name is read without a null check, unlike ctype.
        String filename = jsonObject.get("original_file_name").getAsString();
        String mimeType;
        JsonElement ctype = jsonObject.get("ctype");
        // A missing or JSON-null ctype gives a null MIME type, which is passed to FileFinder
        // unchanged.
        if (ctype == null || ctype.isJsonNull()) {
            mimeType = null;
        } else {
            mimeType = ctype.getAsString();
        }

        // The icon is chosen only at bind time, so it switches to the open-folder icon after a
        // download only once the row is bound again.
        if (FileFinder.findFile(context, filename, mimeType, pk, "Downloads")) {
            mHolder.iconView.setText(R.string.ssms_icon_folder_open);
        } else {
            mHolder.iconView.setText(R.string.ssms_icon_download);
        }
        mHolder.titleView.setText(download.getTitle());
        // A created_on of zero or less counts as unknown. The text is cleared so a recycled row
        // does not keep an older date.
        if (download.getCreated_on() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(download.getCreated_on());
            mHolder.dateView.setText(Util.formatDate(calendar.getTime(), "dd MMM yyyy hh:mm a"));
        } else {
            mHolder.dateView.setText("");
        }
    }


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView iconView, titleView, dateView;

        MyViewHolder(View view) {
            super(view);
            iconView = (TextView) view.findViewById(R.id.download_file);
            titleView = (TextView) view.findViewById(R.id.title);
            dateView = (TextView) view.findViewById(R.id.date);
            // Only the icon is clickable, not the whole row.
            iconView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The item is read again at click time, and its attachment JSON is parsed the same way
            // as in onBindBasicItemView.
            Download d = getItem(position);
            long pk;
            if (d.getFile_pk() == null) {
                pk = d.getPk();
            } else {
                pk = Long.valueOf(d.getFile_pk());
            }
            JsonObject jsonObject = Util.convert(d.getAttachment(), JsonObject.class);
            String mimeType;
            JsonElement ctype = jsonObject.get("ctype");
            if (ctype == null || ctype.isJsonNull()) {
                mimeType = null;
            } else {
                mimeType = ctype.getAsString();
            }
            String originalFilename = jsonObject.get("original_file_name").getAsString();
            // The adapter position goes in the int slot, where the chat adapter passes a file name
            // hash.
            DownloadFileAsync downloadFileAsync = new DownloadFileAsync(context, originalFilename, mimeType, position, pk, "Downloads");
            downloadFileAsync.execute(jsonObject.get("url").getAsString());
        }
    }

}
