/*
 * Shows a paged list of syllabus entries and opens the detail screen for the tapped entry, passing
 * the Syllabus object in the intent. onPostCreate requests the first page with progress shown, and
 * the scroll listener asks for each following page while hasMoreData holds. getSyllabus and the
 * listener share page, limit and hasMoreData, which are never reset, so the list only grows while
 * the activity lives.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renrira.ssms.adapters.InfiniteScrollListener;
import com.renrira.ssms.adapters.SyllabusAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.Syllabus;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StudentsSyllabusActivity extends BaseActivity {
    private SyllabusAdapter mAdapter;
    boolean hasMoreData = true;
    int page = 0;
    /**
     * Entries per request. Example: with limit 20, the third request asks from offset 40.
     */
    int limit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_syllabus);

        setupGenericToolbar("Student's Syllabus");
        setupDrawer();

        StickyListHeadersListView listView = findViewById(R.id.leave_sticky_list);

        listView.setFitsSystemWindows(true);

        mAdapter = new SyllabusAdapter(this, new ArrayList<>());
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Syllabus syllabus = mAdapter.getItem(position);
            Intent syllabusDetailIntent = new Intent(this, SyllabusDetailActivity.class);
            syllabusDetailIntent.putExtra("syllabus", syllabus);
            startActivity(syllabusDetailIntent);
        });

        // Requests the next page only while the last reply was full; the listener's page argument
        // is unused.
        listView.setOnScrollListener(new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                if (hasMoreData)
                    getSyllabus(false);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSyllabus(true);
    }

    /**
     * Requests page number page at offset page * limit and increments page before the reply
     * arrives, so page == 1 in the callback marks the first page.
     */
    private void getSyllabus(final boolean showProgress) {
        User user = Util.getUser(getBaseContext());

        AppService service = ServiceLoader.createService(AppService.class);

        Call<ResponseBody> call = service.syllabus("mobile", user.getToken(), page * limit, limit);

        page++;

        if (showProgress)
            showProgress(true);

        call.enqueue(new CallbackHandler<Syllabus[]>(this, true, Syllabus[].class) {

            @Override
            protected void failure(Throwable t) {
                if (showProgress)
                    showProgress(false);
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                if (showProgress)
                    showProgress(false);
            }

            @Override
            protected void success(Syllabus[] syllabi) {
                if (showProgress)
                    showProgress(false);

                if (syllabi != null && syllabi.length > 0) {
                    mAdapter.addAll(Arrays.asList(syllabi));
                    mAdapter.notifyDataSetChanged();
                    // 20 entries back keeps loading going; fewer, say 12, stops the scroll
                    // listener from requesting more.
                    hasMoreData = limit == syllabi.length;
                } else {
                    // Only an empty first page shows the toast; an empty later page changes
                    // nothing.
                    if (page == 1) {
                        Toast.makeText(StudentsSyllabusActivity.this, "No Syllabus Found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }
}
