/*
 * Adapts a Retrofit callback on raw response bodies into typed success and failure hooks for a
 * subclass. onResponse reads the body once as text. A body starting with '{' goes through
 * handleResponse, which checks the server's error flag. Any other body, or an object without a
 * true error flag, is converted by handleOnSuccess into the type T given to the constructor. HTTP
 * errors, read errors and server error objects other than code 101 end in failure(Response), and
 * transport failures end in failure(Throwable).
 */
package com.renrira.ssms.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.LoginActivity;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CallbackHandler<T> implements Callback<ResponseBody> {
    private Context context;
    private boolean showErrorMessage;
    private Class<T> type;

    public CallbackHandler(Context context, boolean showErrorMessage, Class<T> type) {
        this.context = context;
        this.showErrorMessage = showErrorMessage;
        this.type = type;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            try {
                // string() consumes the body stream, so the text is read once and reused below; a
                // body with leading whitespace before '{' takes the non-object path.
                String json = response.body().string();
                if (json.startsWith("{")) {
                    JsonObject jsonObjectResponse = Util.convert(json, JsonObject.class);
                    handleResponse(response, jsonObjectResponse, json);
                } else {
                    handleOnSuccess(json);
                }
            } catch (IOException e) {
                failure(response);
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context.getApplicationContext(),
                    "ErrorCode:" + response.code(), Toast.LENGTH_LONG).show();
            failure(response);
        }
    }

    private void handleOnSuccess(String json) throws IOException {
        // JsonArray targets are converted explicitly as JsonArray and then cast unchecked to T,
        // while every other type is converted straight to the stored class.
        if (type.getName().equals(JsonArray.class.getName())) {
            success((T) Util.convert(json, JsonArray.class));
        } else {
            success(Util.convert(json, type));
        }
    }

    private void handleResponse(Response<ResponseBody> response, JsonObject jsonObjectResponse, String json) throws IOException {
        JsonElement error = jsonObjectResponse.get("error");
        // A missing error field counts as success here, so only a present field that reads true
        // leads into the error handling.
        if (error != null && error.getAsBoolean()) {
            // A missing, JSON-null or non-101 code is treated as an ordinary failure; code 101
            // redirects without ever calling failure.
            JsonElement code = jsonObjectResponse.get("code");
            // Code 101 sends the user back to the login screen
            if (code == null || code.isJsonNull() || code.getAsInt() != 101) {
                if (showErrorMessage) {
                    Toast.makeText(context.getApplicationContext(),
                            jsonObjectResponse.get("message").getAsString(), Toast.LENGTH_LONG).show();
                }
                failure(response);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags( //Flag ensures that users can't go back to the previous screens
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The cast to Activity in the next step means the constructor's context must be an
                // Activity whenever code 101 can arrive.
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        } else {
            handleOnSuccess(json);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        t.printStackTrace();
        // Every throwable, whatever its kind, shows the same connection toast before
        // failure(Throwable) runs.
        if (t.getCause() != null) {
            t.getCause().printStackTrace();
        }
        Toast.makeText(context.getApplicationContext(),
                "No Internet Connection", Toast.LENGTH_LONG).show();
        failure(t);
    }

    /**
     * Receives the converted body; it is called only from handleOnSuccess.
     */
    protected abstract void success(T result);

    /**
     * Called for non-2xx responses, for body read errors and for server error objects other than
     * code 101.
     */
    protected abstract void failure(Response<ResponseBody> response);

    /**
     * Called only from onFailure, after the toast is shown.
     */
    protected abstract void failure(Throwable throwable);
}
