package com.renrira.ssms.common;

import android.content.Context;
import android.content.Intent;

import com.renrira.ssms.model.Menu;
import com.renrira.ssms.student.OnlineFeePaymentActivity;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.ContentProvider;

/**
 * The fee-payment menu entry: opens the online fee payment screen with that menu's name and
 * options (its fee heads).
 */
public class PayFeeOnline {

    public static void makePayment(Context context) {
        Intent intent = new Intent(context, OnlineFeePaymentActivity.class);
        Menu menu = ContentProvider.findMenu(context, Constants.MenuIdentifier.FEE_DUE);
        if (menu != null) {
            intent.putExtra("menu_name", menu.getName());
            if (menu.getOptions() != null) {
                intent.putExtra("options", menu.getOptions().toString());
            }
        }
        context.startActivity(intent);
    }
}
