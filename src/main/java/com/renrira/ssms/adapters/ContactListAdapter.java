/*
 * Base ArrayAdapter for recipients to tick; each row is a plain CheckBox and each header a plain
 * TextView. The adapter's current items are what filter rebuilds and what selectAll and
 * deselectAll walk through. originalList holds the full set and must be set before filter does
 * anything. The tick state lives in the models through isChecked and setChecked, so it survives
 * filtering and view recycling.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrira.ssms.ContactDataHolder;
import com.renrira.ssms.R;
import com.renrira.ssms.util.Util;

import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * A list of recipients to tick, one check box a row. filter() shows the rows of the last full list
 * (setOriginalList) whose label holds the text; selectAll()/deselectAll() tick the rows shown.
 * Subclasses keep a tick in the row's model and in the picked recipients. In a
 * StickyListHeadersListView the rows are grouped under header().
 */
public abstract class ContactListAdapter<T> extends ArrayAdapter<T> implements StickyListHeadersAdapter {
    protected ContactDataHolder contactDataList;
    /**
     * Kept as given; filter reads this array on every call.
     */
    private T[] originalList;

    ContactListAdapter(Context context, List<T> items) {
        // The layout resource 0 is never inflated, because getView builds its own views.
        super(context, 0, items);
    }

    public void setContactDataList(ContactDataHolder contactDataList) {
        this.contactDataList = contactDataList;
    }

    public void setOriginalList(T[] originalList) {
        this.originalList = originalList;
    }

    protected abstract String label(T item);

    protected abstract boolean isChecked(T item);

    protected abstract void setChecked(T item, boolean checked);

    protected String header(T item) {
        return "";
    }

    public void filter(String text) {
        if (originalList == null) {
            return;
        }
        clear();
        for (T item : originalList) {
            // Only the label is lowercased, so the caller must pass lowercase text: "viii" matches
            // "VIII-A", but "VIII" does not. Empty text matches every item.
            if (label(item).toLowerCase(Locale.getDefault()).contains(text)) {
                add(item);
            }
        }
    }

    public void selectAll() {
        tickAll(true);
    }

    public void deselectAll() {
        tickAll(false);
    }

    private void tickAll(boolean checked) {
        // This covers only the rows currently in the adapter, which are the ones that passed the
        // last filter.
        for (int i = 0; i < getCount(); i++) {
            setChecked(getItem(i), checked);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox box = convertView == null ? new CheckBox(getContext()) : (CheckBox) convertView;
        T item = getItem(position);
        box.setText(label(item));
        // The old listener is cleared first, so setting a recycled box's state cannot fire the
        // previous row's listener and tick the wrong item.
        box.setOnCheckedChangeListener(null);
        box.setChecked(isChecked(item));
        box.setOnCheckedChangeListener((view, checked) -> setChecked(item, checked));
        return box;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView == null ? new TextView(getContext()) : (TextView) convertView;
        view.setBackgroundColor(Util.getColor(getContext(), R.color.material_grey_200));
        view.setText(header(getItem(position)));
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // String.valueOf turns a null header into "null" instead of throwing. Rows with the same
        // header text share one sticky header, and the default "" puts all rows under one.
        return String.valueOf(header(getItem(position))).hashCode();
    }
}
