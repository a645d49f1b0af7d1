/*
 * Footer-aware adapter for classmates, which the base class grows a page at a time. Each row shows
 * the name, the roll number through the roll_no string, and the photo, which Glide loads with the
 * default student placeholder shown while it loads.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrira.ssms.R;
import com.renrira.ssms.model.Classmate;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;

import java.util.List;

/**
 * The classmates, a page at a time: photo, name and roll number.
 */
public class ClassmatesListAdapter extends AbstractRecyclerViewFooterAdapter<Classmate> {
    public ClassmatesListAdapter(Context context, RecyclerView recyclerView, List<Classmate> classmates, OnLoadMoreListener onLoadMoreListener) {
        super(context, recyclerView, classmates, onLoadMoreListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.student_list_item, parent, false)) {
        };
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        Classmate classmate = getItem(position);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(classmate.getName());
        ((TextView) holder.itemView.findViewById(R.id.detail)).setText(context.getString(R.string.roll_no, classmate.getRoll_no()));
        // Calling into() on a recycled ImageView cancels Glide's earlier request for it, so a row
        // does not end up with another classmate's photo.
        Glide.with(context).load(classmate.getImage()).placeholder(R.drawable.default_student)
                .into((ImageView) holder.itemView.findViewById(R.id.image));
    }
}
