/*
 * Downloads one file from the URL passed to execute() into the device's Downloads area, under a
 * folder named after the user's school and an optional subfolder, then opens it or hands it to a
 * listener. onPreExecute first looks for a stored copy and, unless isAlwaysDownload is set,
 * cancels the task and serves that copy instead. Otherwise doInBackground streams the bytes
 * through MediaStore on Android Q and later, or to a plain file before that. It publishes
 * percentages that onProgressUpdate sends to a progress dialog and notification, or to the
 * listener. onPostExecute opens a viewer or passes the stored file on, and onCancelled removes a
 * partial file when the user cancelled.
 */
package com.renrira.ssms.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.MimeTypeFilter;

import com.renrira.ssms.R;
import com.renrira.ssms.common.model.User;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Parameters are URL strings (only the first is read), progress values are decimal percentage
 * strings, and the result is always null; like any AsyncTask an instance can execute only once.
 */
public class DownloadFileAsync extends AsyncTask<String, String, String> {

    /**
     * The dialog, manager and builder are created together in onPreExecute, only on the showDialog
     * path when a download actually starts; every other use is guarded by showDialog and by the
     * task not being cancelled.
     */
    private ProgressDialog pd;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Set only by the pre-Q getOutputStream(); on Q and later it stays null and onPostExecute
     * finds the file through MediaStore instead.
     */
    private File newFile;
    private boolean isAlwaysDownload;
    /**
     * True only when the last published percentage was exactly 100; onPostExecute treats anything
     * else as a failed download.
     */
    private boolean fileDownloaded;
    private final boolean showDialog;
    /**
     * Set through cancelDownload(true); onCancelled deletes the partial file only when it is true,
     * so the cancel in onPreExecute for an existing copy leaves that copy alone.
     */
    private boolean isCancelledByUser = false;
    private final String folder;
    private Context activity;
    /**
     * Notification id for this download; the five-argument constructor leaves it at 0.
     */
    private int id;
    /**
     * Record id appended to the stored name unless it equals Constants.PK_NULL.
     */
    private final long filePk;
    private String fileName;
    private final String originalFileName;
    /**
     * Starts as the given mime type, but generateFileName may replace it with the type implied by
     * the name's extension; it feeds the MediaStore row, the lookup and the viewer intent.
     */
    private String fileType;

    private OnDownloadUpdateListener downloadUpdateListener;

    public OnDownloadUpdateListener getDownloadUpdateListener() {
        return downloadUpdateListener;
    }

    public void setDownloadUpdateListener(OnDownloadUpdateListener downloadUpdateListener) {
        this.downloadUpdateListener = downloadUpdateListener;
    }

    public DownloadFileAsync(Context activity,
                             String originalFileName,
                             String mimeType,
                             int id,
                             long filePk,
                             String folder,
                             boolean isAlwaysDownload,
                             boolean showDialog) {
        this.activity = activity;
        // Must be assigned before generateFileName runs on the next line, because that method may
        // overwrite fileType and a later assignment would undo it.
        this.fileType = mimeType;
        this.originalFileName = originalFileName;
        this.fileName = generateFileName(originalFileName, filePk, mimeType);
        this.id = id;
        this.filePk = filePk;
        this.folder = folder;
        this.isAlwaysDownload = isAlwaysDownload;
        this.showDialog = showDialog;
    }

    public DownloadFileAsync(Context activity,
                             String originalFileName,
                             String mimeType,
                             int id,
                             long filePk,
                             String folder) {
        // Visible form: shows the dialog and notification, and reuses an existing copy.
        this(activity, originalFileName, mimeType, id, filePk, folder, false, true);
    }

    public DownloadFileAsync(Context activity,
                             String originalFileName,
                             String mimeType,
                             long filePk,
                             String folder) {
        // Silent form: notification id 0, no dialog, and results go to the listener.
        this(activity, originalFileName, mimeType, 0, filePk, folder, false, false);
    }

    /**
     * Builds the stored name from the last path segment, the record id and an extension,
     * preferring the extension MimeTypeMap gives for mimeType. For example "photo.jpg" with
     * image/jpeg and filePk 7 gives "photo_7.jpg", and "scan" with the same inputs gives
     * "scan_7.jpg".
     */
    private String generateFileName(String originalFileName, long filePk, String mimeType) {
        originalFileName = new File(originalFileName).getName();
        int extensionIndex = originalFileName.lastIndexOf(".");
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) == null ? "" : "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // PK_NULL marks a file without an id, so no suffix is added
        String suffix = filePk == Constants.PK_NULL ? "" : "_" + filePk;
        String fileName;
        if (extensionIndex != -1) {
            // When MimeTypeMap knows no extension for the mime type, the original one is kept, so
            // "notes.xyz" with filePk 7 becomes "notes_7.xyz".
            if (extension.isEmpty()) {
                extension = "." + originalFileName.substring(extensionIndex + 1);
            }
            // If the name's own extension maps to a type that mimeType does not match, that type
            // wins for fileType, while the stored extension still comes from mimeType when it has
            // one.
            String fileTypeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(originalFileName.substring(extensionIndex + 1));
            if (fileTypeFromExt != null && !MimeTypeFilter.matches(mimeType, fileTypeFromExt)) {
                fileType = fileTypeFromExt;
            }
            fileName = originalFileName.substring(0, extensionIndex) + suffix + extension;
        } else {
            fileName = originalFileName + suffix + extension;
        }
        return  fileName;
    }

    /**
     * Before starting background thread
     * Show Progress Bar Dialog
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Cancelling here makes onCancelled, not onPostExecute, end the task, and the isCancelled
        // check at the top of doInBackground stops any download; isCancelledByUser stays false, so
        // the found copy is not deleted.
        if (!isAlwaysDownload && isFileAlreadyDownloaded()) {
            cancel(true);

            // On Q and later the copy is located through FileFinder by the generated name; before
            // Q it is the file of that name in the public Downloads subfolder.
            Uri fileContentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? FileFinder.getFileContentUri(activity, fileName) : Util.generateUriFromFile(activity, getFileUrlFor(fileName));
            if (!showDialog) {
                passStoredFileToListener(fileContentUri);
            } else {
                Intent intent = getViewerIntent(fileContentUri);
                openIntent(intent);
            }
        } else if (showDialog) {
            mNotifyManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(activity, getChannelId());
            mBuilder.setContentTitle("Downloading...")
                    .setContentText(fileName)
                    .setSmallIcon(R.drawable.logo);

            // The dialog is cancellable, so back-press and the Cancel button take the same steps:
            // mark the notification cancelled, cancel the task as user-initiated so onCancelled
            // deletes the partial file, then dismiss.
            pd = new ProgressDialog(activity);
            pd.setTitle("Downloading file. Please wait...");
            pd.setMessage(fileName);
            pd.setMax(100);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(true);
            pd.setIndeterminate(false);
            // Null formats hide the numeric and percent labels, leaving only the bar.
            pd.setProgressNumberFormat(null);
            pd.setProgressPercentFormat(null);
            pd.setOnCancelListener(dialog -> {
                mBuilder.setContentText(fileName);
                mBuilder.setContentTitle("Download Cancelled");
                mBuilder.setProgress(0, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
                cancelDownload(true);
                Toast.makeText(activity, "Download Cancelled", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> {
                mBuilder.setContentText(fileName);
                mBuilder.setContentTitle("Download Cancelled");
                mBuilder.setProgress(0, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
                cancelDownload(true);
                Toast.makeText(activity, "Download Cancelled", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });
            pd.show();

            // On Android O and later the channel must exist before the first notify below;
            // re-creating one with the same id and values has no effect.
            createNotificationChannel();

            mBuilder.setProgress(100, 0, false);
            mNotifyManager.notify(id, mBuilder.build());
        } else if (downloadUpdateListener != null) {
            // Only silent downloads that actually start report onDownloadStart; a served copy goes
            // straight to onDownloadComplete.
            downloadUpdateListener.onDownloadStart();
        }
    }

    /**
     * Passing true makes onCancelled delete what has been written; cancel(true) also interrupts
     * the background thread, and the read loop stops at its next isCancelled check.
     */
    public void cancelDownload(boolean isCancelledByUser) {
        this.isCancelledByUser = isCancelledByUser;
        cancel(true);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(getChannelId(), "Downloading", importance);
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private boolean isFileAlreadyDownloaded() {
        // Q and later ask FileFinder with the original name, type, id and folder; earlier versions
        // check whether the generated name exists on disk.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? FileFinder.findFile(activity, originalFileName, fileType, filePk, folder) : getFileUrlFor(fileName).exists();
    }

    /**
     * Gives "ssms_" plus the user's school id, or "ssms_school" when there is no user, with a
     * trimmed subfolder when one is set: school 12 with folder " reports " gives
     * "ssms_12/reports".
     */
    private String getAppSpecificPath() {
        User user = Util.getUser(activity);
        String path = "ssms_" + (user == null ? "school" : user.getSchool().getId());
        if (folder == null || TextUtils.isEmpty(folder.trim())) {
            return path;
        } else {
            return path + File.separator + folder.trim();
        }
    }

    private File getAppSpecificDownloadsDirectory() {
        // Before Q this is Downloads/<path> in public external storage; on Q and later it is the
        // app's own external files directory, which getExternalFilesDir may return as null.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + File.separator + getAppSpecificPath()) : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + getAppSpecificPath());
    }

    private File getFileUrlFor(String fileName) {
        File downloadsDirectory = getAppSpecificDownloadsDirectory();
        return  new File(downloadsDirectory, fileName);
    }

    @Override
    protected void onCancelled(String s) {
        // Only a user cancel removes the file; on Q and later the delete matches Downloads rows by
        // display name alone, not by folder, and the count of removed rows is shown in a toast.
        if (isCancelledByUser) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int result = deleteFile();
                if (result > 0) {
                    new Handler(Looper.getMainLooper()).post(() -> Util.showToast(activity, result + " row(s) deleted."));
                }
            } else {
                getFileUrlFor(fileName).delete();
            }
        }
        super.onCancelled(s);
    }

    /**
     * Called from both onCancelled on the main thread and the failure path of doInBackground;
     * returns the number of rows the resolver removed.
     */
    private int deleteFile() {
        String selection = MediaStore.Downloads.DISPLAY_NAME + " = ?";
        String[] selectionArgs = new String[] {
                fileName,
        };
        return activity.getContentResolver().delete(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                selection,
                selectionArgs
        );
    }

    /**
     * Downloading file in background thread
     */
    @Override
    protected String doInBackground(String... f_url) {
        // Stops a task that was cancelled in onPreExecute before any connection is opened.
        if (isCancelled()) return null;
        try {
            // Only spaces are escaped; other characters reach URL unchanged.
            String filePath = f_url[0].replace(" ", "%20");
            URL url = new URL(filePath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            connection.setRequestProperty("Accept","*/*");
            connection.connect();

            // getting file length
            int lengthOfFile = connection.getContentLength();

            Log.d("ANDRO_ASYNC", "Length of file: " + lengthOfFile);

            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream());

            // Output stream to write file
            OutputStream output = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? getOutputStream(activity) : getOutputStream();
            // A null stream happens only on Q and later, when MediaStore gives no Uri for the
            // insert; the task then ends with fileDownloaded still false.
            if (output == null) return null;

            byte data[] = new byte[1024];

            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                // Breaking here still flushes and closes the output below, leaving a partial file
                // that onCancelled removes when the user cancelled.
                if (isCancelled()) break;
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                try {
                    // The percent is computed in long arithmetic, so 256000 of 512000 bytes gives
                    // 50. A zero length throws ArithmeticException, which this catch swallows, so
                    // the bytes are still written.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // What was written before the failure is removed, so that a later run does not take it
            // for the whole file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deleteFile();
            } else {
                getFileUrlFor(fileName).delete();
            }
            // A toast must be shown on the main thread, so it is posted from this background one.
            new Handler(Looper.getMainLooper()).post(() -> Util.showToast(activity, e.getMessage()));
        }

        return null;
    }

    /**
     * Creates the folder if needed; FileOutputStream truncates any file already of that name, so a
     * forced download overwrites it.
     */
    private OutputStream getOutputStream() throws IOException {
        File downloadsDirectory = getAppSpecificDownloadsDirectory();
        if (downloadsDirectory != null && !downloadsDirectory.exists()) {
            downloadsDirectory.mkdirs();
        }

        newFile = new File(downloadsDirectory, fileName);
        if (newFile.createNewFile()) newFile.createNewFile();
        return new FileOutputStream(newFile);
    }

    /**
     * Inserts a new Downloads row with the name, the type and a Downloads/<app path> relative
     * path, then returns a stream into it, or null when the insert gives no Uri.
     */
    private OutputStream getOutputStream(Context context) throws FileNotFoundException {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        String relativeLocation = getAppSpecificPath();

        final ContentValues contentValues = new ContentValues();
        if (fileType != null) {
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, fileType);
        }
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        if (relativeLocation != null) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + relativeLocation);
        }

        final Uri contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        final Uri insertUri = resolver.insert(contentUri, contentValues);
        if (insertUri != null) {
            return resolver.openOutputStream(insertUri);
        }
        return null;
    }

    /**
     * Updating progress bar
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        if (!isCancelled()) {
            // Progress strings come only from the publishProgress call above, so they always
            // parse.
            int progressInt = Integer.parseInt(progress[0]);
            if (showDialog) {
                pd.setProgress(progressInt);
                mBuilder.setProgress(100, progressInt, false);
                mNotifyManager.notify(id, mBuilder.build());
            } else {
                if (downloadUpdateListener != null) {
                    downloadUpdateListener.onProgressUpdate(progressInt);
                }
            }
            // Taken from the most recent update; with a known length the last chunk gives 512000
            // of 512000 = 100.
            fileDownloaded = progressInt == 100;
        }
    }

    /**
     * After completing background task
     * Dismiss the progress dialog
     **/
    @Override
    protected void onPostExecute(String file_url) {
        // Runs only for a download that was neither cancelled nor served from an existing copy.
        if (!isCancelled()) {
            if (showDialog) {
                if (fileDownloaded) {
                    pd.dismiss();
                    mBuilder.setContentText(fileName);
                    mBuilder.setContentTitle("Download complete");
                    mBuilder.setProgress(0, 0, false);
                    Intent intent = null;
                    // newFile is set only before Q, so on later versions the Uri comes from
                    // FileFinder by the stored name.
                    if (newFile != null) {
                        intent = getViewerIntent(newFile);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        intent = getViewerIntent(FileFinder.getFileContentUri(this.activity,fileName));
                    }
                    if (intent != null) {
                        // The same viewer intent is attached to the notification, so tapping it
                        // reopens the file, and the intent is also started now.
                        PendingIntent pending = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        mBuilder.setContentIntent(pending);

                        openIntent(intent);
                    }
                    mNotifyManager.notify(id, mBuilder.build());
                    Toast.makeText(this.activity.getApplicationContext(), "File Downloaded", Toast.LENGTH_SHORT).show();
                } else {
                    pd.dismiss();
                    // Below 100 percent the progress notification is removed, and the failure is
                    // shown only as a toast.
                    mNotifyManager.cancel(id);
                    Toast.makeText(this.activity.getApplicationContext(), "Please try later", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Silent mode looks up the stored copy by its generated name and hands it to the
                // listener, as the stored-copy path in onPreExecute does.
                Uri fileContentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? FileFinder.getFileContentUri(this.activity,fileName) : Util.generateUriFromFile(activity, getFileUrlFor(fileName));
                passStoredFileToListener(fileContentUri);
            }
        }
    }

    /**
     * Hands the stored copy to the listener. If the file cannot be opened, the listener still gets
     * onDownloadComplete, but with a null descriptor. The descriptor is valid during that call only.
     */
    private void passStoredFileToListener(Uri fileContentUri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileDescriptor fileDescriptor = null;
        try {
            parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(fileContentUri, "r");
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        } catch (Exception e) { e.printStackTrace(); }
        if (downloadUpdateListener != null) {
            downloadUpdateListener.onDownloadComplete(fileDescriptor, fileContentUri);
        }
        try { if (parcelFileDescriptor != null) parcelFileDescriptor.close(); } catch (IOException e) { e.printStackTrace(); }
    }

    private void openIntent(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch(ActivityNotFoundException ae){
            // A missing viewer app only produces a toast; the downloaded file stays in place.
            Util.showToast(activity, "File is downloaded but viewer not found");
        }
    }

    private Intent getViewerIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, fileType == null ? "*/*" : fileType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private Intent getViewerIntent(File file) {
        // Converts the file to a Uri through Util before building the same view intent.
        return getViewerIntent(Util.generateUriFromFile(activity, file));
    }

    private String getChannelId() {
        // The same id is used for building notifications and creating the channel, so both refer
        // to one channel.
        return "Acme Learning File Downloader Channel";
    }

    /**
     * Used only when showDialog is false; progress arrives as an integer percentage.
     */
    public interface OnDownloadUpdateListener {
        void onProgressUpdate(int progress);

        /**
         * Single-argument callback; the two-argument default forwards to it, so implementing
         * either one is enough.
         */
        default void onDownloadComplete(FileDescriptor file) {}

        /** A silent download has started. */
        default void onDownloadStart() {}

        /** The stored copy's Uri as well (null when none is stored). */
        default void onDownloadComplete(FileDescriptor file, Uri fileUri) {
            onDownloadComplete(file);
        }
    }
}
