/*
 * Feeds a list view with fee installments, one row per entry: a check box labelled with the
 * formatted due date, marked as due where the installment says so, and the amount formatted as
 * rupees. The list and the selected index are only stored by their setters and are read on the
 * next getView. notifyDataSetChanged is never called here, so a caller that changes either one
 * must make the list redraw itself.
 */
package com.renrira.ssms.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrira.ssms.R;
import com.renrira.ssms.student.model.FeeInstallment;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.util.List;

/**
 * The unpaid installments: due date and amount, checked when it is charged (due, or up to the
 * selected max index). The check box only shows the state; a tap goes to the list's item click.
 */
public class StudentFeeInstallmentAdapter extends BaseAdapter {

    private final Context context;
    private List<FeeInstallment> installments;
    /**
     * -1 means no selection: position <= -1 holds for no row, so at first only installments
     * flagged due are checked.
     */
    private int selectedMaxIndex = -1;

    public StudentFeeInstallmentAdapter(Context context) {
        this.context = context;
    }

    public void setInstallments(List<FeeInstallment> installments) {
        this.installments = installments;
    }

    public void setSelectedMaxIndex(int selectedMaxIndex) {
        this.selectedMaxIndex = selectedMaxIndex;
    }

    @Override
    public int getCount() {
        // A list not yet set counts as empty, so the adapter can be attached before
        // setInstallments is called.
        return installments == null ? 0 : installments.size();
    }

    @Override
    public FeeInstallment getItem(int position) {
        return installments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they stay valid only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text and check state, so every field below is set again on
        // each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fee_installment_item, parent, false);
        }
        FeeInstallment installment = getItem(position);
        String date = Util.formatDate(Util.convertToDate(installment.getDue_date()), Constants.DateFormat.LOCAL_DEFAULT_2);
        CheckBox checkBox = convertView.findViewById(R.id.installment_check);
        checkBox.setText(installment.isDue() ? context.getString(R.string.fee_installment_due, date) : date);
        // With selectedMaxIndex 2, rows 0, 1 and 2 are checked, and row 3 is checked only if it is
        // due.
        checkBox.setChecked(installment.isDue() || position <= selectedMaxIndex);
        ((TextView) convertView.findViewById(R.id.installment_amount))
                .setText(Util.formatRupee(context, Util.formatNumber(installment.getAmount())));
        return convertView;
    }
}
