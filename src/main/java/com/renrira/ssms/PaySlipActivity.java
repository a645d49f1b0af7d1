/*
 * Pages pay slips from the server into a RecyclerView adapter. Each request asks for LIMIT items
 * at offset page × LIMIT. The adapter calls back when more rows are needed, and a null item serves
 * as the loading row that each reply removes. page and hasMoreData carry the paging state between
 * requests.
 */
package com.renrira.ssms;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.adapters.PaySlipListAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.PaySlip;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;

/**
 * The signed-in staff member's pay slips, newest month first, a page at a time.
 */
public class PaySlipActivity extends BaseActivity {
    /**
     * LIMIT is the page size and also the full-page test in success.
     */
    private static final int LIMIT = 10;
    private PaySlipListAdapter adapter;
    /**
     * page counts the pages received, so page 2 requests offset 20.
     */
    private int page = 0;
    /**
     * hasMoreData is true until a reply holds fewer than LIMIT items.
     */
    private boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_slip);
        setupGenericToolbar("Pay Slips");
        RecyclerView recyclerView = findViewById(R.id.pay_slip_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With nothing left to load, the loading row is removed. That removal is posted so it runs
        // after the RecyclerView's current pass, not during it.
        adapter = new PaySlipListAdapter(this, recyclerView, new ArrayList<>(), Util.getUser(this), () -> {
            if (hasMoreData) {
                fetchPage();
            } else {
                recyclerView.post(() -> adapter.removeItem(null));
            }
        });
        recyclerView.setAdapter(adapter);
        fetchPage();
    }

    private void fetchPage() {
        User user = Util.getUser(this);
        AppService service = ServiceLoader.createService(AppService.class);
        service.paySlips("mobile", user.getToken(), user.getPk(), page * LIMIT, LIMIT).enqueue(
                new CallbackHandlerImpl<PaySlip[]>(this, false, true, PaySlip[].class) {
                    @Override
                    protected void success(PaySlip[] data) {
                        // Removes the null loading row before the new items are appended.
                        adapter.removeItem(null);
                        // page advances only on success, so a failed page is asked for again at
                        // the same offset.
                        page++;
                        // A short page, for example 7 of 10, ends the paging.
                        hasMoreData = data.length == LIMIT;
                        adapter.addItems(Arrays.asList(data));
                    }

                    @Override
                    protected void failure(Response<ZResponse> response) {
                        // On failure only the loading row is removed, and page keeps its value.
                        adapter.removeItem(null);
                    }

                    @Override
                    protected void failure(Throwable t) {
                        adapter.removeItem(null);
                    }
                });
    }
}
