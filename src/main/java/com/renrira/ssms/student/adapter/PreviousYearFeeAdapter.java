/*
 * A BaseAdapter whose list is supplied after construction through setPreviousFees. Until then the
 * count is 0 and nothing is drawn. setPreviousFees does not call notifyDataSetChanged, so a list
 * already bound to this adapter refreshes only when the caller triggers it. Each row shows the
 * session and the amount, formatted as a number and then as rupees.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.student.model.PreviousFee;
import com.renrira.ssms.util.Util;

import java.util.List;

/**
 * The dues of earlier sessions: session and amount.
 */
public class PreviousYearFeeAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Stays null until setPreviousFees is called and may be replaced by each call.
     */
    private List<PreviousFee> previousFees;

    public PreviousYearFeeAdapter(Context context) {
        this.context = context;
    }

    public void setPreviousFees(List<PreviousFee> previousFees) {
        this.previousFees = previousFees;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can bind before any data is set.
        return previousFees == null ? 0 : previousFees.size();
    }

    @Override
    public PreviousFee getItem(int position) {
        return previousFees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.previous_fee_item, parent, false);
        }
        PreviousFee previousFee = getItem(position);
        ((TextView) convertView.findViewById(R.id.prev_fee_session)).setText(previousFee.getSession());
        ((TextView) convertView.findViewById(R.id.prev_fee_amount))
                .setText(Util.formatRupee(context, Util.formatNumber(previousFee.getAmount())));
        return convertView;
    }
}
