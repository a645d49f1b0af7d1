package com.renrira.ssms.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renrira.ssms.common.model.User;

import java.io.File;
import java.io.FileDescriptor;

/**
 * Finds a copy that DownloadFileAsync stored: on Android Q and above a MediaStore Downloads row
 * with the stored name, below Q the file in the public Downloads/ssms_<school id>/<folder>.
 */
public class FileFinder {

    public static boolean findFile(Context context, String originalFileName, String mimeType, long filePk, String folder) {
        return getUri(context, originalFileName, mimeType, filePk, folder) != null;
    }

    /** The stored copy opened for reading, or null when there is none. */
    public static FileDescriptor getFileDescriptor(Context context, String originalFileName, String mimeType, long filePk, String folder) {
        Uri uri = getUri(context, originalFileName, mimeType, filePk, folder);
        try {
            return uri == null ? null : context.getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor();
        } catch (Exception e) {
            return null;
        }
    }

    /** The first MediaStore Downloads row with this display name, or null. */
    public static Uri getFileContentUri(Context context, String fileName) {
        Uri downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(downloads, new String[]{MediaStore.Downloads._ID},
                MediaStore.Downloads.DISPLAY_NAME + " = ?", new String[]{fileName}, null)) {
            return cursor != null && cursor.moveToFirst() ? ContentUris.withAppendedId(downloads, cursor.getLong(0)) : null;
        }
    }

    private static Uri getUri(Context context, String originalFileName, String mimeType, long filePk, String folder) {
        String fileName = getFileName(originalFileName, mimeType, filePk);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getFileContentUri(context, fileName);
        }
        User user = Util.getUser(context);
        String path = "ssms_" + (user == null ? "school" : user.getSchool().getId())
                + (folder == null || TextUtils.isEmpty(folder.trim()) ? "" : File.separator + folder.trim());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + path), fileName);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /** The name DownloadFileAsync stores a file under: base name, "_" + filePk (none for Constants.PK_NULL), extension of the MIME type or else of the name. */
    private static String getFileName(String originalFileName, String mimeType, long filePk) {
        String name = new File(originalFileName).getName();
        int dot = name.lastIndexOf(".");
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        extension = extension != null ? "." + extension : dot != -1 ? name.substring(dot) : "";
        return (dot != -1 ? name.substring(0, dot) : name) + (filePk == Constants.PK_NULL ? "" : "_" + filePk) + extension;
    }
}
