/*
 * Base activity for logged-in screens: onCreate and onResume send users without a session to
 * login, and otherwise register the activity in AppInfo as current. That registration is cleared
 * on pause and destroy only while this activity is still the one registered. It funnels several
 * toolbar overloads into two setupGenericToolbar variants. It also offers a lazily created
 * progress dialog, an inline progress-bar toggle, and a single-permission flow that stores a
 * listener and runs it either at once or from onRequestPermissionsResult.
 */
package com.renrira.ssms.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renrira.ssms.Interfaces.OnPermissionGrantedListener;
import com.renrira.ssms.R;
import com.renrira.ssms.service.ServiceLoader;
import com.renrira.ssms.util.AppInfo;
import com.renrira.ssms.util.Constants;
import com.renrira.ssms.util.DialogProgressBarUtils;
import com.renrira.ssms.util.Util;

public class BaseActivity extends AppCompatActivity implements BaseFragment.OnFragmentNeedsContextListener {

    /**
     * Created on the first showProgress; hideProgress and onStop both allow it to still be null.
     */
    protected DialogProgressBarUtils progressBarUtils;
    /**
     * Both this and appForm must be supplied through setProgressBarView and setHideableView, or
     * showProgressBar does nothing.
     */
    private ProgressBar mProgressBar;
    private View appForm;
    /**
     * Holds only the latest listener; a second checkPermission before the first result arrives
     * replaces it.
     */
    private OnPermissionGrantedListener permissionGrantedListener;
    protected Toolbar toolbar;


    /**
     * The intent extra "menu_name" wins unless forceTitle is set. With menu_name "Homework" and
     * title "Videos", forceTitle false shows "Homework" and forceTitle true shows "Videos"; with
     * no extra, a null title becomes "".
     */
    protected void setupGenericToolbar(String title, boolean hideClassName, boolean displayHomeAsUp, boolean forceTitle) {
        String menuName = getIntent().getStringExtra("menu_name");
        if (menuName == null || forceTitle) {
            if (title == null) {
                title = "";
            }
        } else {
            title = menuName;
        }
        // The layout needs an R.id.toolbar view: getTitleView and the other lookups dereference
        // this field without a null check.
        toolbar = findViewById(R.id.toolbar);
        setUpToolbarAsActionBar(toolbar, displayHomeAsUp);
        TextView titleView = getTitleView();
        // When the layout has its own title view, the action bar's built-in title is blanked so
        // the text does not appear twice.
        if (titleView != null) {
            titleView.setText(title);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
            }
        } else {
            setTitle(title);
        }

        // class_name and down_arrow are optional in the toolbar layout, so each is hidden only if
        // present.
        if (hideClassName) {
            View classNameView = toolbar.findViewById(R.id.class_name);
            View downArrowView = toolbar.findViewById(R.id.down_arrow);
            if (classNameView != null) {
                classNameView.setVisibility(View.GONE);
            }
            if (downArrowView != null) {
                downArrowView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the first variant, the custom title view is used only for a non-empty title;
     * otherwise setTitle puts it on the action bar. An empty subtitle leaves the subtitle view
     * unchanged. The image loads through Glide with a placeholder shown until it arrives.
     */
    protected void setupGenericToolbar(String title, String subTitle, String imageUrl) {
        toolbar = findViewById(R.id.toolbar);
        setUpToolbarAsActionBar(toolbar, true);
        TextView titleView = getTitleView();
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
            }
        } else {
            setTitle(title);
        }
        TextView subTitleView = getSubtitleView();
        if (subTitleView != null && !TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle("");
            }
        }
        ImageView backGroundImage = getImageView();
        if (backGroundImage != null) {
            Glide
                    .with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.user_circle)
                    .into(backGroundImage);
        }
    }

    private void setUpToolbarAsActionBar(Toolbar toolbar, boolean displayHomeAsUp) {
        // Without a toolbar, the activity keeps its default action bar and the home-as-up flag is
        // not applied.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUp);
            }
        }
    }

    @Override
    public void onContextNeed(BaseFragment.OnContextRunnableListener callback) {
        callback.runOn(this);
    }

    public void checkPermission(String permission, OnPermissionGrantedListener permissionGrantedListener) {
        this.permissionGrantedListener = permissionGrantedListener;
        // When the permission is already held, the listener runs synchronously within this call.
        int isGranted = ContextCompat.checkSelfPermission(this, permission);
        if (isGranted != PackageManager.PERMISSION_GRANTED) {
            // Only one permission is requested per call, which is why the result handler checks
            // just grantResults[0].
            String[] permissions = new String[]{permission};
            // The same code is checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, Constants.Requests.REQUEST_PERMISSIONS);
        } else {
            callPermissionGrantedListener();
        }
    }

    private void callPermissionGrantedListener() {
        if (permissionGrantedListener != null) {
            permissionGrantedListener.onPermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.Requests.REQUEST_PERMISSIONS) {
            // An empty result array, which Android delivers when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPermissionGrantedListener();
            } else {
                Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes go to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void setupDrawer() {

    }

    protected void setupGenericToolbar(String title) {
        setupGenericToolbar(title, true);
    }

    /**
     * Rebuilds the whole toolbar through the full setupGenericToolbar, hiding the class-name views
     * and enabling up navigation, not just the title text.
     */
    protected void setTitle(String title, boolean forceTitle) {
        setupGenericToolbar(title, true, true, forceTitle);
    }

    protected void setupGenericToolbar(String title, boolean hideClassName, boolean displayHomeAsUp) {
        setupGenericToolbar(title, hideClassName, displayHomeAsUp, false);
    }

    /**
     * Defaults shared by the short overloads: up navigation on, and the "menu_name" extra allowed
     * to override the title.
     */
    protected void setupGenericToolbar(String title, boolean hideClassName) {
        setupGenericToolbar(title, hideClassName, true, false);
    }

    public String getTitleText() {
        return "";
    }

    protected ImageView getImageView() {
        return toolbar.findViewById(R.id.image);
    }

    protected TextView getSubtitleView() {
        return toolbar.findViewById(R.id.app_sub_title);
    }

    protected TextView getTitleView() {
        return toolbar.findViewById(R.id.app_title);
    }

    public void hideProgress() {
        // Skipped when no dialog was ever created or the activity is finishing.
        if (progressBarUtils == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (progressBarUtils.isShowing()) {
            progressBarUtils.hide();
        }
    }

    public void showProgress(String title) {
        if (progressBarUtils == null) {
            progressBarUtils = new DialogProgressBarUtils(this);
        }

        if (isFinishing()) {
            return;
        }
        // A call while the dialog is already showing keeps the first title and does not stack a
        // second dialog.
        if (progressBarUtils.isShowing()) {
            return;
        }
        progressBarUtils.show(title);
    }

    public void showProgressBar(boolean show) {

        if (mProgressBar != null && appForm != null) {
            // Swaps the two views: show=true reveals the bar and hides the form, show=false does
            // the opposite.
            int progressVisible = show ? View.VISIBLE : View.GONE;
            int appFormVisible = show ? View.GONE : View.VISIBLE;
            mProgressBar.setVisibility(progressVisible);
            appForm.setVisibility(appFormVisible);
        }
    }


    @Override
    protected void onStop() {
        // Unlike hideProgress, this hides the dialog even while the activity is finishing.
        if (progressBarUtils != null) {
            progressBarUtils.hide();
        }

        super.onStop();
    }

    public void showProgress(boolean show) {
        if (show) {
            showProgress("");
        } else {
            hideProgress();
        }
    }

    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return null;
    }

    private void clearReferences() {
        Activity currentActivity = AppInfo.INSTANCE.getCurrentActivity();
        // The equality guard stops an activity that is paused or destroyed after another has
        // resumed from clearing the other's registration.
        if (this.equals(currentActivity)) {
            AppInfo.INSTANCE.setCurrentActivity(null);
        }
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume because the session can end while the activity is in the
        // background; the method returns before registering itself.
        boolean loggedIn = Util.isLoggedIn(this);
        if (!loggedIn) {
            Util.goToLogin(this);
            return;
        }
        AppInfo.INSTANCE.setCurrentActivity(this);

    }

    public void setProgressBarView(ProgressBar progressBar) {
        this.mProgressBar = progressBar;
    }

    public void setHideableView(View view) {
        this.appForm = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = Util.isLoggedIn(this);
        // Starts each screen with the soft keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Log.e("loggedIn:::", String.valueOf(loggedIn));
        if (!loggedIn) {
            Util.goToLogin(this);
            // Only this method returns here; a subclass that calls super.onCreate keeps running
            // its own code afterward.
            return;
        }
        String baseUrl = Util.getBaseUrl();
        // A null base URL means the URL was never set in this process. It is set from the string
        // resource and ServiceLoader is recreated so services built afterward use it.
        if (baseUrl == null) {
            JsonObject currentUser = Util.getCurrentUser(this);
            JsonElement instanceSettings = currentUser.get("inst_settings");
            String instanceSettingsJson = instanceSettings.getAsString();
            JsonObject instanceObject = null;
            if (instanceSettingsJson != null) {
                instanceObject = Util.convert(instanceSettingsJson, JsonObject.class);
            }
            Util.setBaseUrl(getResources().getString(R.string.base_url));
            ServiceLoader.recreate();
        }

        // Registered here as well as in onResume, so the activity counts as current as soon as it
        // is created.
        AppInfo.INSTANCE.setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        // The toolbar's up button behaves exactly like the back button.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
