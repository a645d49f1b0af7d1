/*
 * Adapts DownloadFileAsync's lower-case callbacks to capitalised ones, so an implementer writes
 * only OnDownloadStart, OnDownloadProgressUpdate and OnDownloadFinish. The three default methods
 * forward each event unchanged, except the finish, which wraps the Uri in a DownloadResult.
 */
package com.renrira.ssms.adapters;

import android.net.Uri;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.renrira.ssms.util.DownloadFileAsync;

import java.io.FileDescriptor;

/**
 * Start, progress (0..100) and end of a silent DownloadFileAsync (setDownloadUpdateListener).
 */
public interface DownloadUpdateListener extends DownloadFileAsync.OnDownloadUpdateListener {
    void OnDownloadStart();

    void OnDownloadFinish(@NonNull DownloadResult downloadResult);

    /**
     * The IntRange annotation only documents the range; progress is passed through as
     * DownloadFileAsync reports it.
     */
    void OnDownloadProgressUpdate(@IntRange(from = 0, to = 100) int progress);

    @Override
    default void onDownloadStart() {
        OnDownloadStart();
    }

    @Override
    default void onProgressUpdate(int progress) {
        OnDownloadProgressUpdate(progress);
    }

    /**
     * The FileDescriptor is dropped and only fileUri reaches the listener; a null fileUri becomes
     * a DownloadResult whose fileUri is null.
     */
    @Override
    default void onDownloadComplete(FileDescriptor file, Uri fileUri) {
        OnDownloadFinish(new DownloadResult(fileUri));
    }
}
