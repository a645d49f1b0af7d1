/*
 * Shows the downloads of one category, whose pk arrives in the intent, in a RecyclerView. Items
 * load in pages of 10 through DownloadAdapter's load-more callback. The first fetch runs in
 * onPostCreate, and onRestart clears the list and paging and then fetches again. The toast shown
 * for an empty result is kept so that onPause can cancel it.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.adapters.DownloadAdapter;
import com.renrira.ssms.base.AbstractActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.Download;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class ShowDownloadsActivity extends AbstractActivity {

    private DownloadAdapter mAdapter;
    private Toast mToast;
    private String categoryName;
    private long pk;
    int limit = 10;
    int page = 0;
    boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_downloads);

        RecyclerView recyclerView = findViewById(R.id.list_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);
        // With no "pk" extra the value -1 is sent to the server unchanged.
        pk = getIntent().getLongExtra("pk", -1);
        categoryName = getIntent().getStringExtra("category_name");

        limit = 10;
        page = 0;
        hasMoreData = true;
        // The adapter calls this when it needs more rows. When no pages remain it only asks the
        // adapter to remove its null item.
        mAdapter = new DownloadAdapter(this, recyclerView, new ArrayList<>(), () -> {
            if (hasMoreData) {
                fetchData(false);
            } else {
                // Posting the removal runs it on a later pass of the main looper, after this
                // callback has returned, instead of changing the adapter from inside it.
                new Handler().postDelayed(() -> mAdapter.removeItem(null), 1);
            }
        });

        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Fetching here runs after onCreate has built the adapter that success writes into.
        fetchData(true);
    }

    private void fetchData(final boolean showProgress) {
        final User user = Util.getUser(this);

        AppService appService = ServiceLoader.createService(AppService.class);
        // The offset is page times limit. For example, page 1 gives offset 10, and page then
        // becomes 2.
        Call<ZResponse> call = appService.downloadsByCategory("mobile", user.getToken(), page * limit, limit, pk);
        page++;
        if (showProgress) {
            showProgress(true);
        }
        call.enqueue(new CallbackHandlerImpl<Download[]>(ShowDownloadsActivity.this, true, true, Download[].class) {
            @Override
            protected void failure(Throwable t) {
                if (showProgress) {
                    showProgress(false);
                }
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                if (showProgress) {
                    showProgress(false);
                }
            }

            @Override
            protected void success(Download[] data) {
                if (showProgress) {
                    showProgress(false);
                }
                // The adapter's null item is removed before any new rows are added, and also when
                // the reply is empty.
                mAdapter.removeItem(null);
                if (data != null && data.length > 0) {
                    user.updateNotificationStatus(getBaseContext(), "Downloads");
                    mAdapter.addItems(new ArrayList<>(Arrays.asList(data)));
                    // This is recomputed only when rows arrive. For example, 10 rows keeps loading
                    // on and 7 rows stops it.
                    hasMoreData = limit == data.length;
                } else {
                    // page was incremented before the call, so 1 means the very first page was
                    // empty.
                    if (page == 1) {
                        mToast = Toast.makeText(getBaseContext(), "Downloads Not Available", Toast.LENGTH_LONG);
                        mToast.show();
                    }
                }

            }
        });
    }

    @Override
    protected void onPause() {
        if (mToast != null) {
            mToast.cancel();
        }
        super.onPause();
    }

    @Override
    protected void setupDrawer() {
        super.setupDrawer();
        // toolbar is read after super.setupDrawer(), so the base class must have set it by then.
        toolbar.setTitle(categoryName);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen reloads from page 0 with the spinner showing.
        mAdapter.resetItems(new ArrayList<>());
        page = 0;
        limit = 10;
        hasMoreData = true;
        fetchData(true);
    }
}
