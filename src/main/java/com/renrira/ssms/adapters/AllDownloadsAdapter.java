/*
 * Footer-aware RecyclerView adapter for one level of download categories. Each row shows an icon,
 * a folder or a files one chosen by has_child, and the category name. A click asks the hosting
 * AllDownloadsActivity to open that category, so the adapter's context must be that activity.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.AllDownloadsActivity;
import com.renrira.ssms.R;
import com.renrira.ssms.model.Category;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;

import java.util.List;

/** The download categories of one level; a tap opens the category in AllDownloadsActivity. */
public class AllDownloadsAdapter extends AbstractRecyclerViewFooterAdapter<Category> {

    public AllDownloadsAdapter(Context context, RecyclerView recyclerView, List<Category> categories, OnLoadMoreListener loadMoreListener) {
        super(context, recyclerView, categories, loadMoreListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(v -> {
            // The position is read at click time rather than bind time, so it stays correct after
            // items move. NO_POSITION, which occurs during layout changes, makes the click do
            // nothing.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                ((AllDownloadsActivity) context).openCategory(getItem(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
        // Categories with children show the folder icon string; those without show the files icon.
        Category category = getItem(position);
        ((TextView) holder.itemView.findViewById(R.id.category_icon)).setText(
                category.isHas_child() ? R.string.downloads_icon_folder : R.string.downloads_icon_files);
        ((TextView) holder.itemView.findViewById(R.id.category_name)).setText(category.getName());
    }
}
