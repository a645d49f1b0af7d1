package com.renrira.ssms.extended;

import android.content.Context;
import android.widget.Toast;

import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unwraps the server's ZResponse envelope: its data, converted into T, goes to success. An error
 * envelope goes to failure(Response), except code 101 (unknown or expired token), which opens the
 * login screen as util.CallbackHandler does.
 *
 * hideProgress: the activity that showed its progress dialog gets it hidden when the call ends.
 * handleError: error messages, HTTP errors and lost connections are shown as toasts.
 */
public abstract class CallbackHandlerImpl<T> implements Callback<ZResponse> {
    protected final Context context;
    private final boolean hideProgress;
    private final boolean handleError;
    private final Class<T> type;

    public CallbackHandlerImpl(Context context, boolean hideProgress, boolean handleError, Class<T> type) {
        this.context = context;
        this.hideProgress = hideProgress;
        this.handleError = handleError;
        this.type = type;
    }

    @Override
    public void onResponse(Call<ZResponse> call, Response<ZResponse> response) {
        clearLoader();
        ZResponse body = response.body();
        if (!response.isSuccessful() || body == null) {
            showError("ErrorCode:" + response.code());
            failure(response);
        } else if (body.isError() && body.getCode() == 101) {
            Util.goToLogin(context);
        } else if (body.isError()) {
            showError(body.getMessage());
            failure(response);
        } else {
            success(Util.convert(Util.json(body.getData()), type));
        }
    }

    @Override
    public void onFailure(Call<ZResponse> call, Throwable t) {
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

    private void clearLoader() {
        if (hideProgress && context instanceof BaseActivity) {
            ((BaseActivity) context).hideProgress();
        }
    }

    protected abstract void success(T data);

    protected abstract void failure(Response<ZResponse> response);

    protected abstract void failure(Throwable t);
}
