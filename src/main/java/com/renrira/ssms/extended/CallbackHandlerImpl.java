package com.renrira.ssms.extended;

import android.content.Context;

import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.util.Util;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Unwraps the server's ZResponse envelope: its data, converted into T, goes to success. An error
 * envelope goes to failure(Response), except code 101 (unknown or expired token), which opens the
 * login screen as util.CallbackHandler does.
 *
 * hideProgress: the activity that showed its progress dialog gets it hidden when the call ends.
 * handleError: error messages, HTTP errors and lost connections are shown as toasts.
 */
public abstract class CallbackHandlerImpl<T> extends DataCallback<ZResponse> {
    private final Class<T> type;

    public CallbackHandlerImpl(Context context, boolean hideProgress, boolean handleError, Class<T> type) {
        super(context, hideProgress, handleError);
        this.type = type;
    }

    /**
     * An error envelope is read here and handled by DataCallback.errorAnswer; HTTP errors and
     * answers go through DataCallback.
     */
    @Override
    public void onResponse(Call<ZResponse> call, Response<ZResponse> response) {
        ZResponse body = response.body();
        if (body == null || !body.isError()) {
            super.onResponse(call, response);
        } else {
            clearLoader();
            errorAnswer(body.getCode() == 101, body.getMessage(), response);
        }
    }

    @Override
    protected final void success(Response<ZResponse> response) {
        success(Util.convert(Util.json(response.body().getData()), type));
    }

    protected abstract void success(T data);
}
