/*
 * Shows one pay-slip row per item in a footer-capable scrolling list, with the earning, deduction
 * and payable totals formatted as currency. Each row also gets a month badge and a download
 * button. The badge is shown only on the first row of each month, found by comparing with the row
 * above. The button starts a PDF download whose URL carries the signed-in user's token and pk plus
 * the slip's date. Rows come from the base adapter's item list through getItem, and the click
 * listener uses the base adapter's context.
 */
package com.renrira.ssms.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrira.ssms.R;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.DownloadClickListener;
import com.renrira.ssms.model.PaySlip;
import com.renrira.ssms.scroll.AbstractRecyclerViewFooterAdapter;
import com.renrira.ssms.scroll.OnLoadMoreListener;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.util.List;

public class PaySlipListAdapter extends AbstractRecyclerViewFooterAdapter<PaySlip> {

    /**
     * Only used to build the download URL, which needs the user's token and pk.
     */
    private User   user;

    public PaySlipListAdapter(Context context, RecyclerView recyclerView, List<PaySlip> items, User user, OnLoadMoreListener onLoadMoreListener) {
        super(context, recyclerView, items, onLoadMoreListener);
        this.user = user;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_slip_list_item, parent, false);
        return new PaySlipVH(view);
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {
        PaySlip paySlip = getItem(position);
        PaySlipVH vh = (PaySlipVH) viewHolder;
        vh.totalEarning.setText(Util.formatCurrency(paySlip.getTotalEarning()));
        vh.totalDeduction.setText(Util.formatCurrency(paySlip.getTotalDeduction()));
        vh.totalPayable.setText(Util.formatCurrency(paySlip.getTotalPayable()));
        // The listener from the holder's previous binding is dropped first, and a new one for this
        // slip is attached at the end of the method.
        vh.download.setOnClickListener(null);

        //Check if it's a new month
        String currentMonth = Util.formatDate(paySlip.getDate(), "MMM");
        // previousMonth holds the "MMM" label of the row above, whatever order rows are bound in. A
        // row with the same label hides its badge with INVISIBLE rather than GONE, so the badge
        // still takes up space and the row layout does not shift.
        String previousMonth = position > 0 ? Util.formatDate(getItem(position - 1).getDate(), "MMM") : null;
        // For position 0 previousMonth is null, so equals is false and the badge shows. For rows
        // dated Jan, Jan, Feb, the second row's badge is hidden and the third is shown.
        if (currentMonth.equals(previousMonth)) {
            vh.dateView.setVisibility(View.INVISIBLE);
        } else {
            vh.dateView.setVisibility(View.VISIBLE);
        }

        String formattedDate = Util.formatDate(paySlip.getDate(), "MMM\nyyyy");
        String payDate = Util.formatDate(paySlip.getDate(), "yyyy-MM-dd");
        SpannableString dateText = new SpannableString(formattedDate);
        // The span runs from index 3 to the end, so with a three-letter month the newline and year
        // are drawn at 12dp (the true flag means density-independent units) while the month keeps
        // the layout's text size.
        dateText.setSpan(new AbsoluteSizeSpan(12, true), 3, formattedDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        vh.date.setText(dateText);

        // The file name comes from the slip's month, so each slip is saved and opened under its own
        // name.
        String fileName = "PAYSLIP_" + Util.formatDate(paySlip.getDate(), "yyyy-MM");
        // The month query parameter is the full yyyy-MM-dd date of the slip, not only the year and
        // month used in the file name.
        final String pdfURL = Util.getBaseUrl() + "rest/payroll/download_payslip?__platform__=mobile&__token__=" + user.getToken() + "&staff_pk=" + user.getPk() + "&month=" + payDate;
        // Built anew on each bind, so the URL and file name always match the slip now shown in
        // this row.
        vh.download.setOnClickListener(new DownloadClickListener(context, fileName, "application/pdf", Constants.PK_NULL, "Pay Slip", pdfURL, true));
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets values.
     */
    class PaySlipVH extends RecyclerView.ViewHolder {

        TextView    totalEarning, totalDeduction, totalPayable, date;
        ImageButton download;
        View        dateView;


        public PaySlipVH(View view) {
            super(view);
            totalEarning = (TextView) view.findViewById(R.id.total_earning);
            totalDeduction = (TextView) view.findViewById(R.id.total_deduction);
            totalPayable = (TextView) view.findViewById(R.id.total_payable);
            date = (TextView) view.findViewById(R.id.date);
            download = (ImageButton) view.findViewById(R.id.download);
            dateView = view.findViewById(R.id.date_view);
        }
    }


}
