/*
 * Backs an expandable list of fee receipts. Each group row shows one receipt's date, amount and
 * receipt number. Its children are the receipt's fee heads, followed when available by one footer
 * row with the collector, the payment mode and an optional PDF download button. getChildrenCount
 * and getChildView share the footer rule in isFooterAvailable, so the extra child counted for a
 * footer is the one drawn as a footer. Group, head and footer rows all take the same sidebar
 * colour from the backgrounds array, picked by group position. With hideHeads set, groups report
 * no children and hide the drop-down icon.
 */
package com.renrira.ssms.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.extended.DownloadClickListener;
import com.renrira.ssms.model.FeeReceipt;
import com.renrira.ssms.model.FeeReceiptLineItem;
import com.renrira.ssms.util.Util;

import java.util.Date;

public class FeeReceiptExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Sidebar colours are cycled by group position. With 6 entries, group 7 gets index 7 % 6 = 1,
     * the red entry, and its heads and footer use the same one.
     */
    private int[] backgrounds = new int[]{
                    R.color.material_green_500,
                    R.color.material_red_500,
                    R.color.material_indigo_500,
                    R.color.material_deep_purple_500,
                    R.color.material_brown_500,
                    R.color.material_cyan_500,
            };
    private Activity activity;
    private LayoutInflater inflater;
    private FeeReceipt[] parentItems;
    private boolean hideHeads;
    /**
     * When true, every receipt gets a footer with a download button, even if its footer data is
     * empty.
     */
    private final boolean isDownloadReceipt;

    public FeeReceiptExpandableListAdapter(Activity activity, LayoutInflater inflater, FeeReceipt[] parentItems, boolean hideHeads, boolean isDownloadReceipt) {
        this.activity = activity;
        this.inflater = inflater;
        this.parentItems = parentItems;
        this.hideHeads = hideHeads;
        this.isDownloadReceipt = isDownloadReceipt;
    }

    /**
     * A footer row exists if downloads are enabled or the receipt has footer data.
     * getChildrenCount adds one child for it and getChildView draws the last child as it, so both
     * must use this same test.
     */
    private boolean isFooterAvailable(FeeReceipt receipt) {
        return isDownloadReceipt || !receipt.isFooterDataEmpty();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        FeeReceipt parentItem = parentItems[groupPosition];

        View item;

        // With 3 heads and a footer there are 4 children, and child 3 is the footer. Without a
        // footer the last child is head 2 and falls to the else branch. A fresh layout is inflated
        // on every call, since head and footer rows use different layouts.
        if (isLastChild && isFooterAvailable(parentItem)) {
            // Receipt Footer
            item = inflater.inflate(R.layout.fee_receipt_footer, null);

            View sidebar = item.findViewById(R.id.sidebar);
            View paymentModeView = item.findViewById(R.id.payment_mode_view);
            View downloadButton = item.findViewById(R.id.receipt_download);

            TextView receivedBy = (TextView) item.findViewById(R.id.received_by);
            TextView paymentMode = (TextView) item.findViewById(R.id.payment_mode);

            int bgIndex = (groupPosition % backgrounds.length);
            sidebar.setBackgroundResource(backgrounds[bgIndex]);

            if (isDownloadReceipt) {
                downloadButton.setVisibility(View.VISIBLE);
                // The download request carries the platform marker, the signed-in user's token and
                // the receipt pk as query parameters.
                String url = Util.getBaseUrl() + "rest/finance/download_fee_receipt?__platform__=mobile" +
                        "&__token__=" + Util.getUser(activity).getToken() +
                        "&receipt_id=" + parentItem.getPk();
                // The saved file name is RECEIPT_ followed by the current time as yyyyMMdd_HHmmss,
                // so downloads made at different seconds get distinct names.
                String originalFileName = "RECEIPT_" + Util.formatDate(new Date(), "yyyyMMdd_HHmmss");
                downloadButton.setOnClickListener(new DownloadClickListener(activity,
                        originalFileName, "application/pdf", parentItem.getPk(), "Fee Receipt", url, true));
            } else {
                // Clearing the listener as well as hiding the button keeps a footer without
                // downloads from reacting to clicks.
                downloadButton.setOnClickListener(null);
                downloadButton.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(parentItem.getReceipt_by())) {
                receivedBy.setVisibility(View.VISIBLE);
                String receivedByText = String.format("By: %s", parentItem.getReceipt_by());
                receivedBy.setText(receivedByText);
            } else {
                receivedBy.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(parentItem.getMode())) {
                paymentModeView.setVisibility(View.VISIBLE);
                paymentMode.setText(parentItem.getMode());
            } else {
                paymentModeView.setVisibility(View.GONE);
            }

        } else {
            // Receipt Heads
            item = inflater.inflate(R.layout.fee_receipt_list_item, null);

            View sidebar = item.findViewById(R.id.sidebar);

            int bgIndex = (groupPosition % backgrounds.length);
            sidebar.setBackgroundResource(backgrounds[bgIndex]);


            TextView feeHeadAmount = (TextView) item.findViewById(R.id.fee_head_amount);
            TextView feeHead = (TextView) item.findViewById(R.id.fee_head);
            TextView feeHeadPeriod = (TextView) item.findViewById(R.id.fee_head_period);

            // childPosition indexes the heads directly here. It is below the head count because
            // only the last child can be the footer.
            FeeReceiptLineItem head = parentItem.getHeads().get(childPosition);

            feeHead.setText(head.getHead());
            // Extra heads have no due period, so the period line is blanked instead of showing
            // "Due:" with a period value.
            if(head.isExtra()) {
                feeHeadPeriod.setText("");
            } else {
                String periodText = String.format("Due: %s", head.getPeriod());
                feeHeadPeriod.setText(periodText);
            }

            feeHeadAmount.setText(head.getAmount());
        }

        return item;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View receiptItem;
        // Group rows are reused when the list passes back a convertView, so every field below is
        // set on each call to overwrite the previous receipt.
        if (convertView == null) {
            receiptItem = inflater.inflate(R.layout.fee_receipt_list_group, null); // group view
        } else {
            receiptItem = convertView;
        }

        FeeReceipt parentItem = parentItems[groupPosition];

        TextView day = (TextView) receiptItem.findViewById(R.id.fee_receipt_day);
        TextView month = (TextView) receiptItem.findViewById(R.id.fee_receipt_month);
        TextView year = (TextView) receiptItem.findViewById(R.id.fee_receipt_year);
        TextView dropDownIcon = (TextView) receiptItem.findViewById(R.id.drop_down_icon);
        TextView amount = (TextView) receiptItem.findViewById(R.id.fee_amount);
        TextView title = (TextView) receiptItem.findViewById(R.id.fee_title);

        View sidebar = receiptItem.findViewById(R.id.sidebar);
        sidebar.setBackgroundResource(backgrounds[(groupPosition % backgrounds.length)]);

        day.setText(parentItem.getDay());
        month.setText(parentItem.getMonth());
        year.setText(parentItem.getYear());
        amount.setText(parentItem.getAmount());
        title.setText(parentItem.getReceipt_no());

        // Expanded groups get the up arrow, the darker icon colour and a grey row background.
        // Collapsed ones get the down arrow and a white background.
        if (isExpanded) {
            dropDownIcon.setText(R.string.ssms_icon_up_open_big);
            dropDownIcon.setTextColor(Util.getColor(activity, R.color.colorPrimaryDark));
            receiptItem.setBackgroundResource(R.color.material_grey_200);
        } else {
            dropDownIcon.setText(R.string.ssms_icon_down_open_big);
            dropDownIcon.setTextColor(Util.getColor(activity, R.color.material_grey_700));
            receiptItem.setBackgroundResource(R.color.white);
        }

        if (hideHeads) {
            dropDownIcon.setVisibility(View.GONE);
        }

        return receiptItem;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return parentItems[groupPosition].getHeads().get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return parentItems.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        FeeReceipt parentItem = parentItems[groupPosition];
        // hideHeads reports zero children, so groups never expand. Otherwise the count is the
        // heads plus one when a footer is available.
        return hideHeads ? 0 : parentItem.getHeads().size() + (isFooterAvailable(parentItem) ? 1 : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentItems[groupPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups and hasStableIds returns false, so the list does not rely
        // on them being unique.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
