/*
 * An ArrayAdapter over the results list that also serves a sticky-header list. getView draws the
 * marks over the maximum plus the status, and the header view shows the exam name. The header id
 * is the exam pk, so consecutive rows sharing a pk sit under one header. Both views reuse
 * convertView when one is given.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.student.model.StudentExamResult;
import com.renrira.ssms.util.Util;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The student's marks under a sticky header per exam; one exam's rows must be adjacent.
 */
public class ExamResultListAdapter extends ArrayAdapter<StudentExamResult> implements StickyListHeadersAdapter {

    public ExamResultListAdapter(Context context, List<StudentExamResult> results) {
        super(context, R.layout.exam_result_item, results);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise the row is inflated without being attached to the
        // parent.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.exam_result_item, parent, false);
        StudentExamResult result = getItem(position);
        // Null marks show as "-", so the row reads "- / " followed by the formatted maximum.
        String marks = result.getMarks() == null ? "-" : Util.formatNumber(result.getMarks());
        ((TextView) row.findViewById(R.id.exam_marks)).setText(marks + " / " + Util.formatNumber(result.getMax_marks()));
        ((TextView) row.findViewById(R.id.exam_status)).setText(result.getStatus());
        return row;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The whole header view is cast to TextView, so the root of the exam_result_header layout
        // must be a TextView.
        TextView header = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.exam_result_header, parent, false));
        header.setText(getItem(position).getExam_name());
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // The pk is the grouping key. If one exam's rows are split by another exam's rows, that
        // exam gets two headers.
        return getItem(position).getExam_pk();
    }
}
