/*
 * Lists SMS messages in pages of 10 and can show the account's SMS balance in a banner above the
 * list. A JSON "options" extra sets three flags: whether the compose button is shown, whether
 * composing is staff SMS, and whether the balance banner appears. fetchData loads one page, stores
 * the current user in a field, and on success may call fetchSmsBalance, which reuses that user. A
 * compose result resets paging and reloads from the first page.
 */
package com.renrira.ssms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.adapters.SmsListAdapter;
import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.common.model.User;
import com.renrira.ssms.model.SmsList;
import com.renrira.ssms.service.AppService;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.CallbackHandler;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class SmsActivity extends BaseActivity {

    int limit = 10;
    int page = 0;
    boolean hasMoreData = true;
    private boolean editable;
    /**
     * Both default to true when options are absent or leave them out. editable defaults to false,
     * which hides compose.
     */
    private boolean staffSms = true,showSmsBalance=true;
    private SmsListAdapter mAdapter;
    private User user;
    private RecyclerView recyclerView;
    private TextView msgBal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        setupGenericToolbar("SMS");

        setupDrawer();
        Intent intent = getIntent();
        // A null options object leaves all three flags at their defaults. Each key is only read
        // when it is present.
        JsonObject options = Util.convert(intent.getStringExtra("options"), JsonObject.class);
        if (options != null) {
            JsonElement editableJson = options.get("editable");
            JsonElement staffSmsJson = options.get("staff_sms");
            JsonElement showSmsBalanceJson = options.get("show_sms_balance");
            if (editableJson != null) {
                editable = editableJson.getAsBoolean();
            }
            if (staffSmsJson != null) {
                staffSms = staffSmsJson.getAsBoolean();
            }
            if (showSmsBalanceJson != null) {
                showSmsBalance = showSmsBalanceJson.getAsBoolean();
            }
        }

        // The balance banner reuses the view whose id is edit_profile_picture.
        msgBal = findViewById(R.id.edit_profile_picture);
        if(showSmsBalance){
            msgBal.setVisibility(View.VISIBLE);
            msgBal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            msgBal.setBackgroundColor(ContextCompat.getColor(this, R.color.material_grey_600));
            // Every side gets 8dp of padding, converted to pixels for this screen's density.
            msgBal.setPadding(Util.dpToPx(this, 8), Util.dpToPx(this, 8), Util.dpToPx(this, 8), Util.dpToPx(this, 8));
            // Placeholder text until fetchSmsBalance fills in the actual balance.
            msgBal.setText("Balance: ");
            msgBal.setTextColor(Color.WHITE);
        }else {
            msgBal.setVisibility(View.GONE);
        }

        recyclerView = findViewById(R.id.sms_list_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);
        page = 0;
        hasMoreData = true;
        // When no pages remain the null item is removed at once, not posted to a later pass of the
        // looper.
        mAdapter = new SmsListAdapter(this, recyclerView, new ArrayList<>(), () -> {
            if (hasMoreData) {
                fetchData(false);
            } else {
                mAdapter.removeItem(null);
            }
        });

        recyclerView.setAdapter(mAdapter);

        // Only an editable list can open the compose screen. Otherwise the whole compose view is
        // hidden.
        if (editable) {
            findViewById(R.id.compose_action).setOnClickListener(view -> {
                Intent composeIntent = new Intent(SmsActivity.this, ComposeSmsActivity.class);
                composeIntent.putExtra("staff_sms", staffSms);
                // Request code COMPOSE_SMS is sent here, but onActivityResult checks the result
                // code for COMPOSE_SMS, so the compose screen must return it for the list to
                // reload.
                startActivityForResult(composeIntent, Constants.Requests.COMPOSE_SMS);
            });
        } else {
            findViewById(R.id.compose_action_view).setVisibility(View.GONE);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Constants.Requests.COMPOSE_SMS) {
            // The list is emptied and paging goes back to page 0 before the reload, so rows are
            // not repeated.
            mAdapter.resetItems(new ArrayList<>());
            mAdapter.notifyDataSetChanged();
            page = 0;
            hasMoreData = true;
            fetchData(true);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        fetchData(true);
    }

    /**
     * Only fetchData's success handler calls this, so the user field has already been set when it
     * runs. The reply must be a JSON object whose creditBalance is read as a string.
     */
    private void fetchSmsBalance(final boolean showProgress) {

        AppService appService = ServiceLoader.createService(AppService.class);


        Call<ResponseBody> call = appService.getSmsBalance("mobile",
                user != null ? user.getToken() : null);

        if (showProgress) {
            showProgress(true);
        }
        call.enqueue(new CallbackHandler<JsonObject>(SmsActivity.this, true, JsonObject.class) {

            @Override
            protected void failure(Throwable t) {
                if (showProgress) {
                    showProgress(false);
                }
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                if (showProgress) {
                    showProgress(false);
                }
            }

            @Override
            protected void success(JsonObject data) {
                if (showProgress) {
                    showProgress(false);
                }

                msgBal.setText(String.format("Balance: %s", data.get("creditBalance").getAsString()));
            }

        });
    }

    private void fetchData(final boolean showProgress) {

        // The user is kept in a field so fetchSmsBalance and the success handler can reuse it. A
        // null user sends a null token.
        user = Util.getUser(this);

        AppService appService = ServiceLoader.createService(AppService.class);


        // The offset is page times limit. For example, page 3 gives offset 30, and page then
        // becomes 4.
        Call<ResponseBody> call = appService.fetchSms("mobile",
                user != null ? user.getToken() : null,
                page * limit, limit);
        page++;
        if (showProgress) {
            showProgress(true);
        }
        call.enqueue(new CallbackHandler<SmsList[]>(SmsActivity.this, true, SmsList[].class) {

            @Override
            protected void failure(Throwable t) {
                if (showProgress) {
                    showProgress(false);
                }
            }

            @Override
            protected void failure(Response<ResponseBody> response) {
                if (showProgress) {
                    showProgress(false);
                }
            }

            @Override
            protected void success(SmsList[] data) {
                if (showProgress) {
                    showProgress(false);

                }
                // Every successful page, including later pages loaded by scrolling, requests the
                // balance again and shows the spinner while it loads.
                if (showSmsBalance){
                    fetchSmsBalance(true);
                }
                // This is computed before the empty check. An empty reply sets it to false, and a
                // full 10 rows keeps it true.
                hasMoreData = limit == data.length;
                mAdapter.removeItem(null);
                if (data.length > 0) {
                    user.updateNotificationStatus(SmsActivity.this, "SMS");
                    mAdapter.addItems(new ArrayList<>(Arrays.asList(data)));
                } else {
                    // page is already 1 after the first request, so the message appears only when
                    // the first page is empty.
                    if (page == 1) {
                        Toast.makeText(SmsActivity.this, "No Sms found.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }
}
