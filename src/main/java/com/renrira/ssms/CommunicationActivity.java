/*
 * Shows a paged list of communications in a RecyclerView, requesting pages from a remote service
 * and appending each one through the adapter. onCreate reads an "options" JSON extra and the app
 * setting, decides whether the compose button is shown, and builds the adapter with a load-more
 * callback. onPostCreate makes the first request with a progress indicator, and the callback
 * requests each later page without it. The fields page, limit and hasMoreData are shared by
 * fetchData and that callback, and onRestart resets them to reload from the start. A subclass can
 * override showAllCommunications to switch endpoint and title and hide compose.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.adapters.CommunicationAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.AppSetting;
import com.renrira.ssms.model.Communication;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class CommunicationActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CommunicationAdapter mAdapter;
    /**
     * Sent as the request limit and compared with the returned count to decide whether more pages
     * exist; onRestart sets it to 10.
     */
    int limit = 15;
    /**
     * Zero-based index of the next page; the offset is page * limit, so page 2 with limit 15 asks
     * from offset 30.
     */
    int page = 0;
    /**
     * Cleared once a page returns fewer items than limit, after which the load-more callback stops
     * fetching.
     */
    boolean hasMoreData = true;
    private Toast mToast;
    private ExtendedFloatingActionButton composeBtn;
    private boolean editable = true;
    private boolean hideCompose = false;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Positive dy shrinks the button; any other value, including zero, extends it.
            if (dy > 0) {
                composeBtn.shrink();
            } else {
                composeBtn.extend();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication);

        if (showAllCommunications()) {
            setupGenericToolbar("All Communications");
        } else {
            setupGenericToolbar("Communication");
        }

        String json = getIntent().getStringExtra("options");
        JsonObject options = Util.convert(json, JsonObject.class);
        // Each flag keeps its default unless the options object has that key.
        if (options != null) {
            JsonElement editableElement = options.get("editable");
            JsonElement hideComposeElement = options.get("hide_compose");
            if (editableElement != null)
                editable = editableElement.getAsBoolean();
            if (hideComposeElement != null)
                hideCompose = hideComposeElement.getAsBoolean();
        }

        // Read before the adapter is built, because the adapter receives the value at
        // construction.
        AppSetting appSetting = Util.getAppSetting(this);
        if (appSetting != null) {
            canSendAttachment = appSetting.isSend_comm_attachment();
        }

        recyclerView = findViewById(R.id.communication_list_rv);
        composeBtn = findViewById(R.id.compose_btn);
        // Compose stays visible only when not showing all communications, editable is true and
        // hide_compose is false.
        if (showAllCommunications()) {
            composeBtn.setVisibility(View.GONE);
        } else if (editable) {
            if (!hideCompose) {
                composeBtn.setOnClickListener(view -> {
                    Intent intent = new Intent(this, ComposeCommunicationActivity.class);
                    intent.putExtra("canSendAttachment", canSendAttachment);
                    startActivity(intent);
                });
            } else {
                composeBtn.setVisibility(View.GONE);
            }
        } else {
            composeBtn.setVisibility(View.GONE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // For view more
        mAdapter = new CommunicationAdapter(this, recyclerView, new ArrayList<>(), () -> {
            if (hasMoreData) {
                fetchData(false);
            } else {
                mAdapter.removeItem(null);
            }
        }, !showAllCommunications(), editable, canSendAttachment);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scroll listener registration follows window attachment so it is added and removed in
        // pairs.
        if (mScrollListener != null)
            recyclerView.addOnScrollListener(mScrollListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mScrollListener != null)
            recyclerView.removeOnScrollListener(mScrollListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // First page request, made once after onCreate has built the adapter.
        fetchData(true);
    }

    private void fetchData(boolean showProgress) {
        User user = Util.getUser(getBaseContext());
        AppService service = ServiceLoader.createService(AppService.class);
        Call<ZResponse> call;
        if (showAllCommunications()) {
            call = service.schoolCommunications("mobile", user.getToken(), page * limit, limit);
        } else {
            call = service.communications("mobile", user.getToken(), page * limit, limit);
        }
        // Incremented as soon as the call is built, so in the callbacks page == 1 means the first
        // page has just returned.
        page++;

        if (showProgress)
            showProgress(true);

        call.enqueue(new CallbackHandlerImpl<Communication[]>(this, true, true, Communication[].class) {
            @Override
            protected void failure(Throwable error) {
                if (showProgress)
                    CommunicationActivity.this.showProgress(false);
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                if (showProgress)
                    CommunicationActivity.this.showProgress(false);
            }

            @Override
            protected void success(Communication[] items) {
                if (showProgress)
                    CommunicationActivity.this.showProgress(false);
                // Removes the null entry before new items are appended.
                mAdapter.removeItem(null);

                if (items != null && items.length > 0) {
                    // Clear the notification
                    user.updateNotificationStatus(getBaseContext(), "Communication");

                    mAdapter.addItems(new ArrayList<>(Arrays.asList(items)));
                    // With limit 15, a full page of 15 keeps fetching enabled and 9 items disables
                    // it; an empty response leaves the flag unchanged.
                    hasMoreData = limit == items.length;
                } else {
                    // The not-found message appears only for an empty first page; later empty
                    // pages are silent.
                    if (page == 1) {
                        mToast = Toast.makeText(getBaseContext(), "Communications Not Found", Toast.LENGTH_LONG);
                        mToast.show();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Cancels any pending toast so it does not stay on screen after leaving.
        if (mToast != null) {
            mToast.cancel();
        }

        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning to the activity discards loaded items and restarts from page 0, using a page
        // size of 10 from then on.
        mAdapter.resetItems(new ArrayList<>());
        page = 0;
        limit = 10;
        hasMoreData = true;
        fetchData(true);
    }

    /**
     * Returns false here; subclasses override it to use the school-wide endpoint.
     */
    protected boolean showAllCommunications() {
        return false;
    }

    /**
     * Stays false unless the app setting enables attachments.
     */
    private boolean canSendAttachment = false;
}
