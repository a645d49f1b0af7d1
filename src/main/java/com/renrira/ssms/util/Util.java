/*
 * Keeps every signed-in account as a JSON profile in a list under Constants.Cache.USER_LIST, and
 * marks the current one by its user_pk under SELECTED_USER_PK. Profiles are read fresh from
 * preferences on each call and the whole list is written back after each change. Switching,
 * logging out and device registration send the account's stored token to AppService and update the
 * stored list in the response callbacks. The other helpers convert JSON, dates, amounts, view
 * sizes and content URIs, and baseUrl holds whatever setBaseUrl last stored.
 */
package com.renrira.ssms.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Layout;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.LoginActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.common.model.Staff;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.DataCallback;
import com.renrira.ssms.model.AppSetting;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Static helpers: the accounts stored on the device and the current one, the server's base URL,
 * JSON, dates and amounts, files and views.
 */
public class Util {
    /**
     * Used by generateUriFromFile. It must equal the authority of the FileProvider the app
     * declares, or getUriForFile cannot build a uri.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.example.school.fileprovider";
    /**
     * One Gson instance serves every conversion here; Gson holds no per-call state, so sharing it
     * is allowed.
     */
    private static final Gson GSON = new Gson();
    /**
     * Null until setBaseUrl is first called.
     */
    private static String baseUrl;

    /**
     * Gets true once the account has been removed from the device. It gets false when the account
     * isn't stored or the request failed without a server response.
     */
    public interface OnLogoutListener {
        void onPostExecute(boolean success);
    }

    // ---- accounts: every signed-in profile is kept in USER_LIST, the current one's user_pk in SELECTED_USER_PK

    private static JsonArray getProfiles(Context context) {
        // A missing key gives null, which becomes an empty array, so callers can always loop over
        // the result.
        JsonArray profiles = PreferencesUtil.readObject(JsonArray.class, context, Constants.Cache.USER_LIST, null);
        return profiles == null ? new JsonArray() : profiles;
    }

    private static long getSelectedUserPk(Context context) {
        String pk = PreferencesUtil.readString(context, Constants.Cache.SELECTED_USER_PK, null);
        return pk == null ? Constants.PK_NULL : Long.parseLong(pk);
    }

    private static void setSelectedUserPk(Context context, long userPk) {
        // Storing null for PK_NULL clears the key, so getSelectedUserPk then returns PK_NULL.
        PreferencesUtil.writeString(context, Constants.Cache.SELECTED_USER_PK,
                userPk == Constants.PK_NULL ? null : String.valueOf(userPk));
    }

    private static JsonObject findProfile(Context context, long userPk) {
        // Each call parses a new copy of the stored list, so edits to the returned object are kept
        // only after they go through updateUserProfile.
        for (JsonElement profile : getProfiles(context)) {
            if (profile.getAsJsonObject().get("user_pk").getAsLong() == userPk) {
                return profile.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The current account's stored profile, or null when nobody is signed in.
     */
    public static JsonObject getCurrentUser(Context context) {
        // Returns null when no stored profile has the selected user_pk.
        return findProfile(context, getSelectedUserPk(context));
    }

    /**
     * Stores a profile in place of the one with the same user_pk, or as a further account.
     * makeCurrent also makes it the current account.
     */
    public static void updateUserProfile(Context context, JsonObject profile, boolean makeCurrent) {
        long userPk = profile.get("user_pk").getAsLong();
        JsonArray profiles = getProfiles(context);
        // Rebuilds the list in its stored order, so a replaced profile keeps its position and a
        // new one goes last. For example, stored pks [5, 8] with profile 8 give [5, 8'], and with
        // profile 9 give [5, 8, 9].
        JsonArray updated = new JsonArray();
        boolean replaced = false;
        for (JsonElement stored : profiles) {
            if (stored.getAsJsonObject().get("user_pk").getAsLong() == userPk) {
                updated.add(profile);
                replaced = true;
            } else {
                updated.add(stored);
            }
        }
        if (!replaced) {
            updated.add(profile);
        }
        PreferencesUtil.writeObject(context, Constants.Cache.USER_LIST, updated);
        if (makeCurrent) {
            setSelectedUserPk(context, userPk);
        }
    }

    /**
     * Saves a changed user (a new photo, say) into its stored profile.
     */
    public static void updateUser(Context context, User user) {
        JsonObject profile = findProfile(context, user.getUser_pk());
        if (profile == null) {
            return;
        }
        // Every field Gson writes for the user replaces the key of the same name, and profile keys
        // the user's JSON lacks, such as the token if it isn't a field, are kept.
        for (Map.Entry<String, JsonElement> entry : GSON.toJsonTree(user).getAsJsonObject().entrySet()) {
            profile.add(entry.getKey(), entry.getValue());
        }
        updateUserProfile(context, profile, false);
    }

    private static User toUser(JsonObject profile) {
        if (profile == null) {
            return null;
        }
        JsonElement type = profile.get("user_type");
        // Any user_type other than "student", including a missing or JSON-null one, is parsed as
        // Staff.
        boolean student = type != null && !type.isJsonNull() && "student".equals(type.getAsString());
        return GSON.fromJson(profile, student ? Student.class : Staff.class);
    }

    /**
     * The current account as a Student or a Staff, or null when nobody is signed in.
     */
    public static User getUser(Context context) {
        return toUser(getCurrentUser(context));
    }

    /**
     * Every account stored on the device.
     */
    public static List<User> getUsers(Context context) {
        List<User> users = new ArrayList<>();
        for (JsonElement profile : getProfiles(context)) {
            // Profiles come from the stored list, so toUser never gets null here and the list
            // keeps the stored order.
            users.add(toUser(profile.getAsJsonObject()));
        }
        return users;
    }

    public static Student getStudent(Context context) {
        User user = getUser(context);
        // Null both for a staff account and when nobody is signed in.
        return user instanceof Student ? (Student) user : null;
    }

    public static AppSetting getAppSetting(Context context) {
        User user = getUser(context);
        if (user == null || user.getSchool() == null) {
            return null;
        }
        return user.getSchool().getApp_settings();
    }

    /**
     * Signed in: a current account whose one-time password was confirmed.
     */
    public static boolean isLoggedIn(Context context) {
        JsonObject profile = getCurrentUser(context);
        // A profile without a "verified" key counts as not signed in.
        return profile != null && profile.has("verified") && profile.get("verified").getAsBoolean();
    }

    /**
     * Opens the login screen in a new task; an activity that asks is finished.
     */
    public static void goToLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK removes the whole back stack so the user can't go back into the app. NEW_TASK
        // is also needed when the context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Makes another stored account the current one and refreshes its profile from the server.
     */
    public static void switchUser(Activity activity, long userPk, CallbackListener listener) {
        JsonObject stored = findProfile(activity, userPk);
        if (stored == null) {
            listener.onFailure();
            return;
        }
        // The selection changes before the request, so it stays switched even when the refresh
        // fails and onFailure runs.
        setSelectedUserPk(activity, userPk);
        AppService service = ServiceLoader.createService(AppService.class);
        service.profile(Constants.DEFAULT_PLATFORM, stored.get("token").getAsString()).enqueue(new DataCallback<JsonObject>(activity, false, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                // Fields from the server's profile overwrite the stored ones, and keys the server
                // doesn't send, such as the stored token, are kept.
                for (Map.Entry<String, JsonElement> entry : response.body().entrySet()) {
                    stored.add(entry.getKey(), entry.getValue());
                }
                updateUserProfile(activity, stored, true);
                listener.onSuccess();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                listener.onFailure();
            }

            @Override
            protected void failure(Throwable throwable) {
                listener.onFailure();
            }
        });
    }

    /**
     * Signs a stored account out on the server and removes it from the device. When it was the
     * current account, the first one left becomes current.
     */
    public static void logout(Context context, long userPk, OnLogoutListener listener) {
        JsonObject stored = findProfile(context, userPk);
        if (stored == null) {
            listener.onPostExecute(false);
            return;
        }
        AppService service = ServiceLoader.createService(AppService.class);
        service.logout(Constants.DEFAULT_PLATFORM, stored.get("token").getAsString()).enqueue(new DataCallback<JsonObject>(context, false, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                removeAccount();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                // the server no longer knows the token: the account goes all the same
                removeAccount();
            }

            @Override
            protected void failure(Throwable throwable) {
                // A request that gets no server response leaves the account stored and reports
                // false.
                listener.onPostExecute(false);
            }

            private void removeAccount() {
                JsonArray left = new JsonArray();
                // Reads the list again at response time, so accounts changed while the request was
                // running are kept.
                for (JsonElement profile : getProfiles(context)) {
                    if (profile.getAsJsonObject().get("user_pk").getAsLong() != userPk) {
                        left.add(profile);
                    }
                }
                PreferencesUtil.writeObject(context, Constants.Cache.USER_LIST, left);
                // The first account left becomes current. For example, with stored pks [5, 8, 9]
                // and current 5, logging out 5 leaves [8, 9] with 8 as current. Logging out the
                // last account leaves PK_NULL, so nobody is signed in.
                if (getSelectedUserPk(context) == userPk) {
                    setSelectedUserPk(context, left.size() == 0 ? Constants.PK_NULL
                            : left.get(0).getAsJsonObject().get("user_pk").getAsLong());
                }
                listener.onPostExecute(true);
            }
        });
    }

    /**
     * Tells the server which device the current account uses, for its notifications.
     */
    public static void updateDeviceInfo(Activity activity) {
        User user = getUser(activity);
        if (user == null) {
            return;
        }
        // The device's ANDROID_ID identifies it. fcmToken is null until a token has been stored
        // under FCM_TOKEN.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String fcmToken = PreferencesUtil.readString(activity, Constants.Cache.FCM_TOKEN, null);
        AppService service = ServiceLoader.createService(AppService.class);
        service.updateDeviceInfo(Constants.DEFAULT_PLATFORM, user.getToken(), deviceId, fcmToken, Build.MODEL,
                Build.VERSION.RELEASE)
                .enqueue(new DataCallback<JsonObject>(activity, false, false) {
                    // The server's answer isn't used, so all three callbacks do nothing.
                    @Override
                    protected void success(Response<JsonObject> response) {
                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {
                    }

                    @Override
                    protected void failure(Throwable throwable) {
                    }
                });
    }

    /**
     * Opens the app's page in the app store (or in a browser where no store is installed).
     */
    public static void goToAppStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme needs a store app. Without one, startActivity throws
            // ActivityNotFoundException and the https store web page opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    // ---- server

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    // ---- JSON

    public static <T> T convert(String json, Class<T> type) {
        // A null string gives null instead of going to Gson.
        return json == null ? null : GSON.fromJson(json, type);
    }

    public static <T> T convert(String json, Type type) {
        return json == null ? null : GSON.fromJson(json, type);
    }

    public static String json(Object object) {
        return GSON.toJson(object);
    }

    // ---- dates and amounts

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is made on each call, because one instance can't be shared across
        // threads.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Parses the server's dates ("yyyy-MM-dd"); null when there is none.
     */
    public static Date convertToDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(Constants.DateFormat.SERVER_DEFAULT, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            // Text that doesn't match the server pattern gives null, the same as a missing date.
            return null;
        }
    }

    /**
     * An amount as plain digits: 1500 for 1500.0, 1500.5 for 1500.50.
     */
    public static String formatNumber(double number) {
        // Locale.US keeps "." as the decimal sign whatever the device locale, and the pattern
        // keeps at most two decimals, for example 2.5 gives "2.5" and 0.0 gives "0".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    public static String formatRupee(Context context, String amount) {
        return context.getString(R.string.rupee_amount, amount);
    }

    public static String formatCurrency(double amount) {
        // The sign and a space are followed by grouped digits with two decimals, so 1234567.5
        // gives "1,234,567.50".
        return "\u20B9 " + new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    public static CharSequence getTimeSpanString(long timestamp, long now) {
        // MINUTE_IN_MILLIS sets the smallest unit, so spans shorter than a minute are still
        // reported in minutes.
        return DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.MINUTE_IN_MILLIS);
    }

    public static String appendTimestamp(String name) {
        // Adds "_", eight date digits, "_" and six time digits of the current moment to the name.
        return name + "_" + formatDate(new Date(), "yyyyMMdd_HHmmss");
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character is changed, using the device locale, so "maths" becomes "Maths"
        // and the rest of the text is left as it is.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    // ---- views

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void dial(Context context, String phoneNumber) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int getAttributeColor(Context context, int attrRes) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, an attribute that points to another resource is followed to its
        // final value before data is read.
        context.getTheme().resolveAttribute(attrRes, value, true);
        return value.data;
    }

    public static int dpToPx(Context context, int dp) {
        // Multiplies by the screen density and rounds, so 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isTextViewEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        // The layout is null before the view's first layout pass, and that case counts as not
        // ellipsized.
        if (layout == null || layout.getLineCount() == 0) {
            return false;
        }
        // Only the last line is checked, because that is where a maxLines limit puts the ellipsis.
        return layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    /**
     * Gives a list view inside a scrolling screen the height of all its rows.
     */
    public static void updateListViewSize(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured at the list's current width with no height limit, so each row gets its
        // natural height.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null asks the adapter for a new row each time, so nothing is reused across
            // the loop.
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, three 48 px rows with a 2 px divider give 3
        // × 48 + 2 × 2 = 148.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Shows the icon-font glyph of a file's kind.
     */
    public static void setIconByMimeType(Context context, TextView view, String mimeType) {
        view.setText(context.getString(MimeTypeHelper.getMimeTypeIcon(mimeType)));
    }

    // ---- files

    public static RequestBody prepareRequestBody(File file, String mimeType) {
        return RequestBody.create(MediaType.parse(mimeType), file);
    }

    public static RequestBody createPartFromString(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    public static Uri generateUriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    public static String getFormattedSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    public static String getFormattedShortSize(Context context, long bytes) {
        return Formatter.formatShortFileSize(context, bytes);
    }

    private static String queryOpenable(Context context, Uri uri, String column) {
        // A file: uri is answered straight from the file system, because the content resolver
        // doesn't handle that scheme.
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return OpenableColumns.SIZE.equals(column) ? String.valueOf(file.length()) : file.getName();
        }
        // Asks for the single column that is wanted; a missing row or a null value gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    public static long getFileSizeFromURI(Context context, Uri uri) {
        String size = queryOpenable(context, uri, OpenableColumns.SIZE);
        // A size the provider doesn't report becomes 0.
        return size == null ? 0 : Long.parseLong(size);
    }

    public static String getFileNameFromURI(Context context, Uri uri) {
        String name = queryOpenable(context, uri, OpenableColumns.DISPLAY_NAME);
        // When the provider has no display name, the last segment of the uri path is used.
        return name == null ? uri.getLastPathSegment() : name;
    }

    /**
     * A file that holds what the uri points at: the file itself, or a copy in the cache folder.
     */
    public static File getRealFileFromUri(Context context, Uri uri, String mimeType) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // The copy is named by the uri's display name in the cache folder, so a later copy with
        // the same name replaces it.
        File copy = new File(context.getCacheDir(), getFileNameFromURI(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream. Both streams
            // are closed by try-with-resources, even when a read or write throws.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        return copy;
    }
}
