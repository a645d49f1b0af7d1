package com.renrira.ssms.base;

/**
 * A screen whose toolbar is set up as soon as its layout is set; setupDrawer() then lets it adjust
 * the toolbar.
 */
public abstract class AbstractActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupGenericToolbar(null);
        setupDrawer();
    }
}
