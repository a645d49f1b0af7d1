/*
 * Builds ViewPager pages that each show one day of class work, following the same
 * position-to-offset scheme as the homework pager. Each page fetches its offset from the classwork
 * endpoint while a progress bar replaces the form. On success it lists the returned subjects with
 * ClassWorkListAdapter and writes the response date. Nothing is cached, so a failed request just
 * reveals the form without rows. Arrow labels move the shared pager one page in either direction.
 */
package com.renrira.ssms.student.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renrira.ssms.R;
import com.renrira.ssms.common.model.Student;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.student.model.ClassWork;
import com.renrira.ssms.util.PageChangeListener;
import com.renrira.ssms.util.Util;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class EndLessClassWorkAdapter extends PagerAdapter {

    private Activity context;
    private ViewPager pager;
    private PageChangeListener<Integer> pageChangeListener;
    /**
     * Number of pages and the base for the offset calculation.
     */
    private int count;

    public EndLessClassWorkAdapter(Activity context, int count, ViewPager pager) {
        this.context = context;
        this.count = count;
        this.pager = pager;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own root views, so identity decides the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.day_homework_fragment, container, false);
        // Attached here because the pager expects instantiateItem to add the page view;
        // destroyItem removes it.
        container.addView(rootView);
        final ListView listView = rootView.findViewById(R.id.homework_list);
        final TextView tvDate = (TextView) rootView.findViewById(R.id.homework_date);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_indicator);
        // Theme-aware getColor needs API 23; earlier versions use the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    context.getResources().getColor(R.color.colorPrimaryFast, context.getTheme()), PorterDuff.Mode.MULTIPLY);
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    context.getResources().getColor(R.color.colorPrimaryFast), PorterDuff.Mode.MULTIPLY);
        }
        final View form = rootView.findViewById(R.id.app_form);
        // With count 5, position 4 gives offset 0 and position 0 gives offset 4.
        final int offset = Math.abs(position - count + 1);
        final TextView rightArrow = (TextView) rootView.findViewById(R.id.right_arrow);
        final TextView leftArrow = (TextView) rootView.findViewById(R.id.left_arrow);

        // Right moves toward offset 0, so it is greyed out there; left is greyed out at offset
        // count-1. A single page disables both.
        if (offset > 0) {
            rightArrow.setEnabled(true);
            rightArrow.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            rightArrow.setEnabled(false);
            rightArrow.setTextColor(context.getResources().getColor(R.color.gray));
        }
        if (offset < count - 1) {
            leftArrow.setEnabled(true);
            leftArrow.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            leftArrow.setEnabled(false);
            leftArrow.setTextColor(context.getResources().getColor(R.color.gray));
        }


        Student student = Util.getStudent(context);
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<ZResponse> call = appService.classwork("mobile", student.getToken(), offset, 1, true);

        // GONE collapses the form while loading, unlike the homework pager, which keeps its space.
        form.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        call.enqueue(new CallbackHandlerImpl<JsonObject>(context, true, true, JsonObject.class) {
            @Override
            protected void failure(Response<ZResponse> serviceResponse) {
                form.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            protected void failure(Throwable t) {
                form.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            protected void success(final JsonObject jsonObject) {
                form.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The list is filled only on success, using the page's own views captured above.
                updateHomework(jsonObject, listView, tvDate);
            }
        });

        // Moves relative to the pager's current item, not this page's position.
        rightArrow.setOnClickListener(v -> {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        });

        leftArrow.setOnClickListener(v -> {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        });


        return rootView;
    }

    /**
     * Reads homework_subjects as ClassWork entries and date from the response; both keys must be
     * present.
     */
    private void updateHomework(JsonObject jsonObject, ListView listView, TextView tvDate) {
        JsonArray jsonArray = jsonObject.get("homework_subjects").getAsJsonArray();
        // TypeToken keeps the generic list type needed for the conversion.
        Type listType = new TypeToken<List<ClassWork>>() {
        }.getType();
        List<ClassWork> classWorks = Util.convert(Util.json(jsonArray), listType);
        // Passing a zero-length array lets toArray allocate one of the right size.
        listView.setAdapter(new ClassWorkListAdapter(context, R.layout.homework_item, classWorks.toArray(new ClassWork[0])));
        tvDate.setText(jsonObject.get("date").getAsString());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // No state is saved for the pager.
        return null;
    }

    public PageChangeListener<Integer> getPageChangeListener() {
        return pageChangeListener;
    }

    public void setPageChangeListener(PageChangeListener<Integer> pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }
}
