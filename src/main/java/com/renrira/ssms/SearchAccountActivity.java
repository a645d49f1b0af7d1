/*
 * Searches accounts by typed text, lists the matches page by page and opens an account's ledger
 * detail when one is tapped. Each edit clears the list and restarts paging at page 0. Scrolling to
 * the end asks for the next page while hasMoreData holds. fetchData asks for pageSize accounts
 * from offset page * pageSize and moves page on before the reply comes back. A reply is used only
 * if it answers the latest request and, for a fresh search, the text still matches.
 */
package com.renrira.ssms;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renrira.ssms.adapters.AccountLedgerListAdapter;
import com.renrira.ssms.adapters.InfiniteScrollListener;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.extended.CallbackHandlerImpl;
import com.renrira.ssms.model.Account;
import com.renrira.ssms.model.ZResponse;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchAccountActivity extends BaseActivity {

    private ProgressBar mProgressView;
    private View appForm;
    private EditText searchTextView;
    private AccountLedgerListAdapter accountListAdapter;

    /**
     * Cleared when a page comes back with fewer than pageSize rows, and set again by every new
     * search.
     */
    private boolean hasMoreData = true;
    /**
     * Number of pages already requested; the next request starts at page * pageSize.
     */
    private int page = 0;
    /**
     * Eight rows per request, so the third page is asked for at offset 16.
     */
    private int pageSize = 8;
    /**
     * The latest page request. A reply to an earlier one, sent before the list was reset, is dropped.
     */
    private Call<ZResponse> pageCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_account);
        setupGenericToolbar("");

        appForm = findViewById(R.id.app_form);
        searchTextView = findViewById(R.id.search_field);
        searchTextView.setHint("Search account");
        // Search, done and unspecified actions only hide the keyboard, because the search itself
        // runs from the text watcher.
        searchTextView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_SEARCH || id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_UNSPECIFIED) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        searchTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, deleting the text included, so each keystroke clears the
                // list and starts over.
                performSearch(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        StickyListHeadersListView accountListView = findViewById(R.id.account_list);
        accountListView.setFitsSystemWindows(true);
        // The ledger screen receives the tapped account's pk and name.
        accountListView.setOnItemClickListener((parent, view, position, id) -> {
            Account account = accountListAdapter.getItem(position);
            Intent intent = new Intent(this, AccountLedgerDetailActivity.class);
            intent.putExtra("account_pk", account.getPk());
            intent.putExtra("account_name", account.getName());
            startActivityForResult(intent, 203);
        });

        mProgressView = findViewById(R.id.progress_indicator);
        // From API 23 the colour is resolved through the app theme; older versions use the
        // getColor call without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mProgressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark, getApplicationContext().getTheme()), PorterDuff.Mode.MULTIPLY);
        } else {
            mProgressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        }

        //generate list
        accountListAdapter = new AccountLedgerListAdapter(this, new ArrayList<>());
        accountListView.setAdapter(accountListAdapter);

        //set infinite scroll listener
        accountListView.setOnScrollListener(new InfiniteScrollListener(1) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                if (hasMoreData) {
                    performSearch(false);
                }
            }
        });
    }

    /**
     * Makes the toolbar the action bar, with an empty title and subtitle.
     */
    protected void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            toolbar.setSubtitle("");
        }
    }

    /**
     * Shows either the spinner or the form, never both at once.
     */
    protected void showProgressView(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        appForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * With clean, empties the list and resets paging before fetching. A blank query sends nothing
     * and hides the spinner, so clearing the text leaves an empty list.
     */
    private void performSearch(boolean clean) {
        String query = searchTextView.getText().toString().trim();
        if (clean) {
            accountListAdapter.clear();
            accountListAdapter.notifyDataSetChanged();
            page = 0;
            hasMoreData = true;
        }
        if (query.trim().length() > 0) {
            fetchData(query, clean);
        } else {
            showProgressView(false);
        }
    }

    /**
     * searching is true only for a fresh search, which alone shows and hides the spinner and
     * checks the text again.
     */
    private void fetchData(final String searchText, final boolean searching) {

        User user = Util.getUser(this);
        AppService service = ServiceLoader.createService(AppService.class);
        // The offset uses page before the increment: page 0 asks for rows 0 to 7, page 1 for rows
        // 8 to 15.
        Call<ZResponse> call = service.AccountList("mobile", user.getToken(), -1L, page * pageSize, pageSize, searchText);
        // Recorded before sending, so the reply to any earlier request fails the check in success.
        pageCall = call;
        // Moved on at send time, so page is 1 while the first page's reply is handled.
        page++;
        if (searching) {
            showProgressView(true);
        }
        call.enqueue(new CallbackHandlerImpl<Account[]>(this, true, true, Account[].class) {
            @Override
            protected void failure(Throwable error) {
                // A failure changes no list data, and only a fresh search hides the spinner.
                if (searching) {
                    showProgressView(false);
                }
            }

            @Override
            protected void failure(Response<ZResponse> response) {
                if (searching) {
                    showProgressView(false);
                }
            }

            @Override
            protected void success(Account[] accounts) {
                if (searching) {
                    // A reply for a query the user has since changed is dropped. Only new searches
                    // check the text; any reply to a request since replaced is dropped below.
                    if (!SearchAccountActivity.this.searchTextView.getText().toString().trim().equals(searchText))
                        return;
                    showProgressView(false);
                }
                if (call != pageCall)
                    return;

                if (accounts != null && accounts.length > 0) {
                    accountListAdapter.addAll(Arrays.asList(accounts));
                    accountListAdapter.notifyDataSetChanged();
                    // A full page of 8 rows leaves paging on; a page of 5 ends it.
                    hasMoreData = pageSize == accounts.length;
                } else if (page == 1) {
                    Toast.makeText(SearchAccountActivity.this, "No accounts found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
