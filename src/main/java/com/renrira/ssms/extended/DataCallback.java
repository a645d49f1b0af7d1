package com.renrira.ssms.extended;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A callback on a call whose body is the answer itself. A body with "error": true goes to
 * failure(Response), except code 101 (unknown or expired token), which opens the login screen as
 * util.CallbackHandler does.
 *
 * hideProgress: clearLoader hides the progress dialog of the activity that showed it when the call
 * ends. handleError: error messages, HTTP errors and lost connections are shown as toasts.
 */
public abstract class DataCallback<T> implements Callback<T> {
    protected final Context context;
    private final boolean hideProgress;
    private final boolean handleError;

    public DataCallback(Context context) {
        this(context, true, true);
    }

    public DataCallback(Context context, boolean hideProgress) {
        this(context, hideProgress, true);
    }

    public DataCallback(Context context, boolean hideProgress, boolean handleError) {
        this.context = context;
        this.hideProgress = hideProgress;
        this.handleError = handleError;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        clearLoader();
        T body = response.body();
        if (!response.isSuccessful() || body == null) {
            showError("ErrorCode:" + response.code());
            failure(response);
            return;
        }
        JsonObject object = body instanceof JsonObject ? (JsonObject) body : null;
        JsonElement error = object == null ? null : object.get("error");
        if (error == null || !error.getAsBoolean()) {
            success(response);
        } else {
            errorAnswer(object.has("code") && object.get("code").getAsInt() == 101,
                    object.has("message") ? object.get("message").getAsString() : null, response);
        }
    }

    /**
     * An answer that reports an error: an unknown or expired token (code 101) opens the login
     * screen; any other error is shown and goes to failure(Response).
     */
    protected void errorAnswer(boolean tokenExpired, String message, Response<T> response) {
        if (tokenExpired) {
            Util.goToLogin(context);
        } else {
            showError(message);
            failure(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        clearLoader();
        t.printStackTrace();
        showError("No Internet Connection");
        failure(t);
    }

    private void showError(String message) {
        if (handleError && message != null) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    public void clearLoader() {
        if (hideProgress && context instanceof BaseActivity) {
            ((BaseActivity) context).hideProgress();
        }
    }

    protected abstract void success(Response<T> response);

    protected abstract void failure(Response<T> response);

    protected abstract void failure(Throwable t);
}
