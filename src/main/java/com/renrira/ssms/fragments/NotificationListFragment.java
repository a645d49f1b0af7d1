/*
 * Loads notifications LIMIT at a time through the notifications call, starting at offset page *
 * LIMIT, and appends each page to NotificationListAdapter. The adapter's load-more callback asks
 * for the next page while hasMoreData holds. Both page and hasMoreData change only when a page
 * arrives.
 */
package com.renrira.ssms.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.R;
import com.renrira.ssms.adapters.NotificationListAdapter;
import com.renrira.ssms.base.BaseFragment;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZNotification;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;

/**
 * The user's notifications, newest first, a page at a time.
 */
public class NotificationListFragment extends BaseFragment {
    private static final int LIMIT = 10;
    private NotificationListAdapter adapter;
    /**
     * Counts the pages received; the next request's offset is page * LIMIT, so after two pages it
     * asks from offset 20.
     */
    private int page = 0;
    /**
     * Becomes false once a page holds fewer than LIMIT items. A final page of exactly LIMIT items
     * costs one more request, which returns none and ends it.
     */
    private boolean hasMoreData = true;

    public interface OnNotificationListFragmentInteractionListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_notification_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NotificationListAdapter(getContext(), recyclerView, new ArrayList<>(), () -> {
            if (hasMoreData) {
                fetchPage();
            } else {
                // No request is made, and removeItem(null) is posted so the adapter is changed
                // after the callback that asked for more has returned.
                recyclerView.post(() -> adapter.removeItem(null));
            }
        }, Util.getUser(getContext()));
        recyclerView.setAdapter(adapter);
        fetchPage();
        return recyclerView;
    }

    private void fetchPage() {
        User user = Util.getUser(getContext());
        AppService service = ServiceLoader.createService(AppService.class);
        service.notifications("mobile", user.getToken(), page * LIMIT, LIMIT).enqueue(
                new CallbackHandlerImpl<ZNotification[]>(getContext(), false, true, ZNotification[].class) {
                    @Override
                    protected void success(ZNotification[] data) {
                        adapter.removeItem(null);
                        // page only moves on success, so after a failure the next load asks for
                        // the same offset again.
                        page++;
                        hasMoreData = data.length == LIMIT;
                        adapter.addItems(Arrays.asList(data));
                    }

                    @Override
                    protected void failure(Response<ZResponse> response) {
                        adapter.removeItem(null);
                    }

                    @Override
                    protected void failure(Throwable t) {
                        adapter.removeItem(null);
                    }
                });
    }

    @Override
    public String getTitle() {
        return "Notifications";
    }
}
