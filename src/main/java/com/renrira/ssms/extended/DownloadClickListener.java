package com.renrira.ssms.extended;

import android.content.Context;
import android.view.View;

import com.renrira.ssms.util.DownloadFileAsync;

/**
 * Downloads url into Downloads/ssms_<school id>/<folder> with DownloadFileAsync's progress dialog,
 * then opens it. A copy already there is opened instead, unless isAlwaysDownload is set.
 */
public class DownloadClickListener implements View.OnClickListener {
    private final Context context;
    private final String originalFileName;
    private final String mimeType;
    private final long filePk;
    private final String folder;
    private final String url;
    private final boolean isAlwaysDownload;

    public DownloadClickListener(Context context, String originalFileName, String mimeType, long filePk, String folder, String url) {
        this(context, originalFileName, mimeType, filePk, folder, url, false);
    }

    public DownloadClickListener(Context context, String originalFileName, String mimeType, long filePk, String folder, String url, boolean isAlwaysDownload) {
        this.context = context;
        this.originalFileName = originalFileName;
        this.mimeType = mimeType;
        this.filePk = filePk;
        this.folder = folder;
        this.url = url;
        this.isAlwaysDownload = isAlwaysDownload;
    }

    @Override
    public void onClick(View view) {
        // The notification id only has to tell downloads apart.
        new DownloadFileAsync(context, originalFileName, mimeType, url.hashCode(), filePk, folder, isAlwaysDownload, true).execute(url);
    }
}
