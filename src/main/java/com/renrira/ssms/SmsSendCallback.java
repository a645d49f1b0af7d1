/*
 * Callback for an SMS send request that is tied to ComposeSmsActivity. Every outcome hides that
 * screen's progress indicator and shows a toast. Only success also sets the result and closes the
 * screen.
 */
package com.renrira.ssms;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.renrira.ssms.extended.DataCallback;
import com.renrira.ssms.util.Constants;

import retrofit2.Response;

class SmsSendCallback extends DataCallback<JsonObject> {

    /**
     * The screen being acted on, kept apart from the application context handed to the superclass.
     */
    final ComposeSmsActivity context;

    SmsSendCallback(ComposeSmsActivity context, Context applicationContext) {

        super(applicationContext);
        this.context = context;
    }

    @Override
    protected void failure(Throwable throwable) {
        context.showProgress(false);


        Toast toast = Toast.makeText(context.getBaseContext(), "Sms Sending  Failed", Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * An HTTP error response is handled like a network failure.
     */
    @Override
    protected void failure(Response<JsonObject> failedResponse) {
        context.showProgress(false);


        Toast toast = Toast.makeText(context.getBaseContext(), " Sms Sending  Failed", Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void success(Response<JsonObject> response) {

        context.showProgress(false);


        Toast toast = Toast.makeText(context.getBaseContext(), "Sms Sent", Toast.LENGTH_LONG);
        toast.show();

        // Hands result code COMPOSE_SMS back to the caller and closes the compose screen, but only
        // after success.
        context.setResult(Constants.Requests.COMPOSE_SMS, new Intent());
        context.finish();

    }

}
