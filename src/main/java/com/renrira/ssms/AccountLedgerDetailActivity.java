/*
 * Fetches the account's ledger once in onCreate and, on success, binds the returned entries to the
 * list through an inline adapter that formats each row. The account pk and name come from the
 * launching intent, and the name serves only as the toolbar title. Each row shows the date
 * reformatted, the particulars, the entry's debit or credit with a Dr or Cr prefix, and the
 * running balance as an unsigned amount with a Dr or Cr suffix.
 */
package com.renrira.ssms;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import retrofit2.Response;

/**
 * The ledger of one account (extras "account_pk", "account_name"): its entries in date order, each
 * with the running balance the server works out, the opening balance first.
 */
public class AccountLedgerDetailActivity extends BaseActivity {

    /**
     * One ledger line; the balance is positive for a debit balance.
     */
    static class Entry {
        String date;
        String particulars;
        double debit;
        double credit;
        double balance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_ledger_detail);
        setupGenericToolbar(getIntent().getStringExtra("account_name"));
        ListView ledgerList = findViewById(R.id.ledger_list);

        showProgress("Loading ledger..");
        AppService service = ServiceLoader.createService(AppService.class);
        // With no "account_pk" extra the request goes out with -1 as the account.
        service.accountLedger("mobile", Util.getUser(this).getToken(), getIntent().getLongExtra("account_pk", -1))
                .enqueue(new CallbackHandlerImpl<Entry[]>(this, true, true, Entry[].class) {
                    @Override
                    protected void success(Entry[] entries) {
                        ledgerList.setAdapter(new ArrayAdapter<Entry>(context, R.layout.account_ledger_item, entries) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Reuses a recycled row when the list offers one, so scrolling
                                // inflates only as many rows as fit on screen.
                                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.account_ledger_item, parent, false);
                                // Debit wins over credit when both are positive, and an entry with
                                // neither shows an empty amount; e.g. debit 0 and credit 200 gives
                                // "Cr " plus 200 formatted, while a balance of -1500 shows 1500
                                // formatted followed by " Cr" and a zero balance reads as Dr.
                                Entry entry = getItem(position);
                                ((TextView) row.findViewById(R.id.date)).setText(Util.formatDate(Util.convertToDate(entry.date), Constants.DateFormat.LOCAL_DEFAULT_2));
                                ((TextView) row.findViewById(R.id.particulars)).setText(entry.particulars);
                                ((TextView) row.findViewById(R.id.amount)).setText(entry.debit > 0 ? "Dr " + Util.formatCurrency(entry.debit)
                                        : entry.credit > 0 ? "Cr " + Util.formatCurrency(entry.credit) : "");
                                ((TextView) row.findViewById(R.id.balance)).setText(Util.formatCurrency(Math.abs(entry.balance))
                                        + (entry.balance < 0 ? " Cr" : " Dr"));
                                return row;
                            }
                        });
                    }

                    @Override
                    protected void failure(Response<ZResponse> response) {
                    }

                    @Override
                    protected void failure(Throwable t) {
                    }
                });
    }
}
