/*
 * Opens a school web page named in a menu's options. open() looks up the menu by id and reads its
 * "url" option. If the URL is empty it shows a "Coming Soon" toast; otherwise it starts the given
 * screen class with "menu_name" and "url" extras. The screen loads getUrl() in a WebView with
 * JavaScript on, and subclasses can override getUrl to supply a different address.
 */
package com.renrira.ssms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renrira.ssms.base.BaseActivity;
import com.renrira.ssms.model.Menu;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.ContentProvider;

/**
 * A page of the school shown in the app: the address ("url") of the menu's options.
 */
public class WebsiteActivity extends BaseActivity {

    public static void openWebsite(Context context) {
        open(context, Constants.MenuIdentifier.WEBSITE, WebsiteActivity.class);
    }

    static void open(Context context, int menuId, Class<? extends WebsiteActivity> screen) {
        Menu menu = ContentProvider.findMenu(context, menuId);
        // No menu, no options, or no "url" key all give null. isEmpty treats null and "" alike, so
        // menu is non-null once past the check.
        String url = menu == null || menu.getOptions() == null || !menu.getOptions().has("url") ? null
                : menu.getOptions().get("url").getAsString();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "Coming Soon", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, screen);
        intent.putExtra("menu_name", menu.getName());
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);
        setupGenericToolbar("");
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getUrl());
    }

    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }
}
