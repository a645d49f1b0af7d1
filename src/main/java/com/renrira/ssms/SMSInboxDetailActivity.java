/*
 * Fetches one received SMS by the sms_pk extra and, on success, fills in the sender, its first
 * letter as an icon, the body and the date.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.widget.TextView;

import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.SmsInbox;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

/**
 * One received SMS (extra sms_pk): sender, text and date.
 */
public class SMSInboxDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_inbox_detail);
        setupGenericToolbar("SMS");
        // The spinner shows while the request runs.
        showProgress(true);
        // A missing sms_pk extra sends -1.
        ServiceLoader.createService(AppService.class).smsInboxDetail("mobile", Util.getUser(this).getToken(), getIntent().getLongExtra("sms_pk", -1))
                .enqueue(new CallbackHandlerImpl<SmsInbox>(this, true, true, SmsInbox.class) {
                    // substring(0, 1) needs a non-empty sender name.
                    @Override
                    protected void success(SmsInbox sms) {
                        ((TextView) findViewById(R.id.icon)).setText(sms.getName().substring(0, 1));
                        ((TextView) findViewById(R.id.sender)).setText(sms.getName());
                        ((TextView) findViewById(R.id.message)).setText(sms.getBody());
                        ((TextView) findViewById(R.id.date)).setText(sms.getDate());
                    }

                    // Both failure branches do nothing, so the fields stay as the layout sets
                    // them.
                    @Override
                    protected void failure(Response<ZResponse> response) {
                    }

                    @Override
                    protected void failure(Throwable t) {
                    }
                });
    }
}
