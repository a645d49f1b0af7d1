/*
 * Fills a sticky-header list with fee receipts, grouped under a header that shows each receipt's
 * session. getView reuses rows through a tag-held holder and fills name, receipt number, class,
 * payment mode, amount paid and balance. The discount and late-charge lines, each with its label,
 * are shown only when their amount is non-zero. getHeaderView and getHeaderId work as a pair: the
 * id decides which rows share a header, and the view shows that session's text. Item ids come from
 * each receipt's pk, and hasStableIds declares them stable.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.model.SchoolFeeReceipt;
import com.renrira.ssms.util.Util;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SchoolFeeReceiptAdapter extends ArrayAdapter<SchoolFeeReceipt> implements StickyListHeadersAdapter {
    private final Context mContext;
    private       LayoutInflater mInflater;

    public SchoolFeeReceiptAdapter(Context context, List<SchoolFeeReceipt> schoolFeeReceiptList) {
        super(context, R.layout.school_fee_receipt_item, schoolFeeReceiptList);
        mContext = context;
        // The inflater is fetched once here and reused for every row that has to be created.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // Returns the receipt's pk instead of the position, so ids stay with receipts when the
        // list changes; this relies on pks being unique.
        return getItem(position).getPk();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means no recycled row exists, so the row is inflated and its views
        // are cached in a holder kept in the tag. Recycled rows read that holder back instead of
        // calling findViewById again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.school_fee_receipt_item, parent, false);
            vh = new ViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.name);
            vh.receiptNoView = (TextView) convertView.findViewById(R.id.receipt_no);
            vh.classNameView = (TextView) convertView.findViewById(R.id.class_name);
            vh.paymentModeView = (TextView) convertView.findViewById(R.id.payment_mode);
            vh.feeReceivedView = (TextView) convertView.findViewById(R.id.received_amount);
            vh.discountView = (TextView) convertView.findViewById(R.id.discount_amount);
            vh.discountLabel = (TextView) convertView.findViewById(R.id.discount_amount_label);
            vh.lateFeeLabel = (TextView) convertView.findViewById(R.id.late_charges_label);
            vh.lateFeeView = (TextView) convertView.findViewById(R.id.late_charges);
            vh.balance = (TextView) convertView.findViewById(R.id.balance);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        SchoolFeeReceipt schoolFeeReceipt = getItem(position);

        vh.nameView.setText(schoolFeeReceipt.getName());
        vh.feeReceivedView.setText(Util.formatRupee(mContext, schoolFeeReceipt.getPaid_amount()));

        // The value is hidden when it is null, empty, or parses to zero: "0.00" hides it and "50"
        // shows it. Double.valueOf throws NumberFormatException on text that isn't numeric. The
        // label and value are always switched together so neither is left on its own.
        if (schoolFeeReceipt.getDiscount() == null || schoolFeeReceipt.getDiscount().length() == 0 || Double.valueOf(schoolFeeReceipt.getDiscount()) == 0) {
            vh.discountView.setVisibility(View.GONE);
            vh.discountLabel.setVisibility(View.GONE);
        } else {
            vh.discountView.setVisibility(View.VISIBLE);
            vh.discountLabel.setVisibility(View.VISIBLE);
            vh.discountView.setText(Util.formatRupee(mContext, schoolFeeReceipt.getDiscount()));
        }

        // Same hide rule as the discount: null, empty, or a numeric zero hides both the
        // late-charge label and its value.
        if (schoolFeeReceipt.getLate_charges() == null || schoolFeeReceipt.getLate_charges().length() == 0 || Double.valueOf(schoolFeeReceipt.getLate_charges()) == 0) {
            vh.lateFeeView.setVisibility(View.GONE);
            vh.lateFeeLabel.setVisibility(View.GONE);
        } else {
            vh.lateFeeLabel.setVisibility(View.VISIBLE);
            vh.lateFeeView.setVisibility(View.VISIBLE);
            vh.lateFeeView.setText(Util.formatRupee(mContext, schoolFeeReceipt.getLate_charges()));
        }

        vh.paymentModeView.setText(schoolFeeReceipt.getPayment_mode());
        vh.receiptNoView.setText(schoolFeeReceipt.getReceipt_no());
        vh.classNameView.setText(schoolFeeReceipt.getClass_name());
        vh.balance.setText(Util.formatRupee(mContext, schoolFeeReceipt.getBalance()));

        vh.nameView.setTag(position);

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            // Header rows are recycled the same way, with their own holder kept in the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.school_fee_receipt_header, parent, false);
            holder = new HeaderViewHolder();
            holder.session = (TextView) convertView.findViewById(R.id.session);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        //set header text as the session
        SchoolFeeReceipt schoolFeeReceipt = getItem(position);
        holder.session.setTag(position);
        holder.session.setText(schoolFeeReceipt.getSession());

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        //receipts of the same session share a header, so the session's hash is the header ID
        SchoolFeeReceipt schoolFeeReceipt = getItem(position);
        // Rows whose session strings are equal get the same id and share one header. A null
        // session throws here. Two different sessions whose hashes happen to be equal would also
        // share a header.
        return schoolFeeReceipt.getSession().hashCode();
    }

    @Override
    public boolean hasStableIds() {
        // True is only valid because getItemId returns the receipt pk rather than the position.
        return true;
    }

    private static class ViewHolder {
        TextView nameView, receiptNoView, classNameView, paymentModeView, feeReceivedView, discountView, discountLabel, balance, lateFeeLabel, lateFeeView;
    }

    private static class HeaderViewHolder {
        TextView session;


    }
}
