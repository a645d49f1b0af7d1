package com.renrira.ssms.Interfaces;

/**
 * The end of an upload: success with the server's result, or failure with null.
 */
public interface OnUploadListener<T> {
    void onUploadFinished(boolean success, T result);
}
