package com.renrira.ssms.adapters;

import android.net.Uri;

/**
 * The end of a silent download: fileUri is the stored copy (a content Uri), null when none was stored.
 */
public class DownloadResult {
    public final Uri fileUri;

    public DownloadResult(Uri fileUri) {
        this.fileUri = fileUri;
    }
}
