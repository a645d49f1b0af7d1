/*
 * Lists the user's classmates in pages of pageSize entries. The first page loads with a progress
 * indicator, and later pages load when the adapter's load-more callback fires. page counts
 * requests: it moves forward before each call to set the next offset and back on failure so the
 * same page is asked for again. hasMoreData turns false once a page comes back short or empty,
 * after which the callback only removes the adapter's null item.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.adapters.ClassmatesListAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.Classmate;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class ClassmatesActivity extends BaseActivity {

    private ClassmatesListAdapter adapter;
    private int pageSize = 10;
    private int page = 0;
    private boolean hasMoreData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classmates);
        setupGenericToolbar("My Classmates");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The load-more callback fetches silently while more data is expected; otherwise it just
        // removes the null item.
        adapter = new ClassmatesListAdapter(this, recyclerView, new ArrayList<>(), () -> {
            if (hasMoreData) {
                fetchData(false);
            } else {
                adapter.removeItem(null);
            }
        });

        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        fetchData(true);
    }

    private void fetchData(boolean showProgress) {
        User user = Util.getUser(this);
        AppService service = ServiceLoader.createService(AppService.class);
        // The offset is page*pageSize, so the third request (page 2) asks for 10 entries starting
        // at 20. A null user sends a null token.
        Call<ZResponse> classmatesCall = service.myClassmates("mobile", user != null ? user.getToken() : null, page * pageSize, pageSize);
        // page is advanced before the response arrives, and the failure handlers undo this.
        page++;
        if (showProgress) showProgress(true);
        classmatesCall.enqueue(new CallbackHandlerImpl<Classmate[]>(this, true, true, Classmate[].class) {
            @Override
            protected void failure(Throwable t) {
                // On failure a silent load removes the null item instead of hiding the progress
                // indicator.
                page--;
                if (showProgress) ClassmatesActivity.this.showProgress(false);
                else adapter.removeItem(null);
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                page--;
                if (showProgress) ClassmatesActivity.this.showProgress(false);
                else adapter.removeItem(null);
            }

            @Override
            protected void success(Classmate[] classmates) {
                if (showProgress) ClassmatesActivity.this.showProgress(false);
                if (classmates.length > 0) {
                    adapter.addItems(Arrays.asList(classmates));
                    adapter.removeItem(null);
                    // A full page of 10 means more may follow; a page of 7 ends paging.
                    hasMoreData = pageSize == classmates.length;
                } else {
                    adapter.removeItem(null);
                    hasMoreData = false;
                    // page equals 1 only when the very first request came back empty, so the toast
                    // appears once, for an empty list.
                    if (page == 1) Toast.makeText(ClassmatesActivity.this, "No record found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
