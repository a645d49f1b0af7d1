/*
 * Pages the user's received SMS into a RecyclerView adapter, 10 at a time. The adapter's load-more
 * callback either fetches the next page or removes the null loading row. After a non-empty page
 * the SMS-inbox notification status is updated. An empty first page shows a toast instead.
 */
package com.renrira.ssms;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.adapters.SmsInboxListAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.SmsInbox;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The SMS the user received (menu SMS Inbox), 10 a page; a tap opens one.
 */
public class SmsInboxActivity extends BaseActivity {
    /**
     * LIMIT is the page size and the full-page test.
     */
    private static final int LIMIT = 10;
    private SmsInboxListAdapter adapter;
    /**
     * page holds the next page to request. It advances on sending, not on reply.
     */
    private int page = 0;
    private boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_inbox);
        setupGenericToolbar("SMS Inbox");
        RecyclerView list = findViewById(R.id.sms_inbox_rv);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SmsInboxListAdapter(this, list, new ArrayList<>(), () -> {
            if (hasMoreData) {
                fetchData();
            } else {
                // With nothing left to load, only the loading row is removed.
                adapter.removeItem(null);
            }
        });
        list.setAdapter(adapter);
        fetchData();
    }

    private void fetchData() {
        User user = Util.getUser(this);
        // The offset is page × LIMIT read at send time, so the first call sends offset 0.
        ServiceLoader.createService(AppService.class).smsInbox("mobile", user.getToken(), page * LIMIT, LIMIT)
                .enqueue(new CallbackHandler<SmsInbox[]>(this, true, SmsInbox[].class) {
                    @Override
                    protected void success(SmsInbox[] data) {
                        // Removes the null loading row before the new items are appended.
                        adapter.removeItem(null);
                        hasMoreData = data.length == LIMIT;
                        // The items are copied into a fresh ArrayList before they reach the
                        // adapter.
                        adapter.addItems(new ArrayList<>(Arrays.asList(data)));
                        if (data.length > 0) {
                            // The notification status is updated only when at least one SMS
                            // arrived.
                            user.updateNotificationStatus(SmsInboxActivity.this, Constants.NotificationType.SMS_INBOX);
                        } else if (page == 1) {
                            Util.showToast(SmsInboxActivity.this, "No SMS found.");
                        }
                    }

                    @Override
                    protected void failure(Response<ResponseBody> response) {
                        // On failure only the loading row is removed. page has already advanced,
                        // so the failed offset is skipped.
                        adapter.removeItem(null);
                    }

                    @Override
                    protected void failure(Throwable throwable) {
                        adapter.removeItem(null);
                    }
                });
        // Runs right after enqueue and before any reply, which the page == 1 test in success
        // relies on.
        page++;
    }
}
