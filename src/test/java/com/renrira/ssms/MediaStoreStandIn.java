package com.renrira.ssms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test set-up for downloads: register with
 * {@code Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY)}. It stands in for the
 * device's MediaStore (Robolectric has none): Downloads rows in a list, their files in a temp folder.
 */
public class MediaStoreStandIn extends ContentProvider {
    public final List<ContentValues> rows = new ArrayList<>();
    final File dir = new File(System.getProperty("java.io.tmpdir"), "media-" + System.nanoTime());

    @Override public boolean onCreate() { return dir.mkdirs(); }

    @Override public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Downloads._ID});
        for (int i = 0; i < rows.size(); i++) {
            if (args[0].equals(rows.get(i).getAsString(MediaStore.Downloads.DISPLAY_NAME))) cursor.addRow(new Object[]{i + 1});
        }
        return cursor;
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    public File file(Uri uri) { return new File(dir, uri.getLastPathSegment()); }
    /** Deletes the rows of that display name; a deleted row keeps its place, without a name, so ids stay. */
    @Override public int delete(Uri uri, String selection, String[] args) {
        int deleted = 0;
        for (ContentValues row : rows) {
            if (args[0].equals(row.getAsString(MediaStore.Downloads.DISPLAY_NAME))) {
                row.putNull(MediaStore.Downloads.DISPLAY_NAME);
                deleted++;
            }
        }
        return deleted;
    }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    @Override public String getType(Uri uri) { return null; }
}
