/*
 * A RecyclerView adapter base that grows a list page by page. The scroll listener set in the
 * constructor decides when to ask for more: a trailing null item means a load is already pending,
 * and pageArrived, set by addItems, lets one scroll event with no movement also start a load.
 * Subclasses create and bind the real rows, while null rows get a plain ProgressBar. The list
 * passed in is kept and changed in place, so the caller shares it.
 */
package com.renrira.ssms.scroll;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A paged list. Scrolled to its end, or with its last row in view once a page has arrived, it adds a
 * null item, shown as a loading footer, and asks its OnLoadMoreListener for the next page; the screen
 * removes the null item when the page arrives, or when it has no more.
 */
public abstract class AbstractRecyclerViewFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    /**
     * Rows from the end that still start a load: with 10 items (positions 0 to 9), a load starts
     * once position 8 is visible, since 8 + 1 >= 9.
     */
    private static final int VISIBLE_THRESHOLD = 1;

    protected Context context;
    private final List<T> dataSet;
    private boolean pageArrived;

    public AbstractRecyclerViewFooterAdapter(Context context, RecyclerView recyclerView, List<T> dataSet,
                                             OnLoadMoreListener onLoadMoreListener) {
        this.context = context;
        this.dataSet = dataSet;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // dy is 0 after a layout that changed the rows in view, e.g. once a page has arrived
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                int count = getItemCount();
                // A trailing null is the footer, so a load is already pending and a second request
                // must not start.
                boolean loading = count > 0 && getItem(count - 1) == null;
                if ((dy > 0 || pageArrived) && !loading && layoutManager != null
                        && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= count - 1) {
                    // Posted so the insert happens after this scroll callback, because
                    // RecyclerView throws if the adapter is changed during a scroll callback.
                    view.post(() -> {
                        addItem(null);
                        onLoadMoreListener.onLoadMore();
                    });
                }
                // Cleared on every scroll event, so pageArrived allows at most one trigger without
                // movement per page.
                pageArrived = false;
            }
        });
    }

    public abstract RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindBasicItemView(RecyclerView.ViewHolder holder, int position);

    public T getItem(int position) {
        return dataSet.get(position);
    }

    public List<T> getDataSet() {
        return dataSet;
    }

    public void addItem(T item) {
        dataSet.add(item);
        notifyItemInserted(dataSet.size() - 1);
    }

    public void addItems(List<T> items) {
        int start = dataSet.size();
        // Lets the next scroll event start a load without a downward move, for example when the
        // new page still fits on screen.
        pageArrived = true;
        dataSet.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void resetItems(List<T> items) {
        dataSet.clear();
        dataSet.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first equal entry; removeItem(null) takes out the footer if there is one.
     */
    public void removeItem(T item) {
        int position = dataSet.indexOf(item);
        if (position != -1) {
            dataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == null ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            progressBar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(progressBar) {
            };
        }
        return onCreateBasicItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows need no binding, so only real items reach onBindBasicItemView.
        if (getItem(position) != null) {
            onBindBasicItemView(holder, position);
        }
    }
}
