package com.renrira.ssms.base;

import android.os.Bundle;

/**
 * A screen whose toolbar is set up once its onCreate has run (its layout set, its extras read);
 * setupDrawer() then lets it adjust the toolbar.
 */
public abstract class AbstractActivity extends BaseActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupGenericToolbar(null);
        setupDrawer();
    }
}
