/*
 * Lists syllabi in a StickyListHeaders list, with a grey header per class. Each row uses the
 * platform's two-line item, with the title above the subject name. getHeaderId groups consecutive
 * rows by the hash of the class name.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.model.Syllabus;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Syllabi under a sticky header per class: the title over the subject.
 */
public class SyllabusAdapter extends ArrayAdapter<Syllabus> implements StickyListHeadersAdapter {

    public SyllabusAdapter(Context context, List<Syllabus> objects) {
        // getView inflates its own layout, so the 0 resource is not used for these rows.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its two TextViews, and both are set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        Syllabus syllabus = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(syllabus.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(syllabus.getSubject_name());
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The platform's simple_list_item_1 root is a TextView, which is why the cast holds.
        TextView header = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        // The background is reapplied on every bind, not only on inflation.
        header.setBackgroundResource(R.color.material_grey_200);
        header.setText(getItem(position).getClass_name());
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive rows with the same class_name share this id and so one header.
        return getItem(position).getClass_name().hashCode();
    }
}
