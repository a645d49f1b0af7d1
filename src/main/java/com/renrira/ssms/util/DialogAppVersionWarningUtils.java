/*
 * Shows an app-update prompt in one reusable Dialog tied to the given activity. Each showDialog
 * call sets the layout, message and buttons again. When mustRequired is set, the dialog can't be
 * cancelled and the skip button is hidden, which leaves only the update button that opens the app
 * store through Util. dismissDialog assumes showDialog has run at least once.
 */
package com.renrira.ssms.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.renrira.ssms.R;

public class DialogAppVersionWarningUtils {

    private Dialog mDialog;
    private final boolean mustRequired;
    private MaterialButton mDialogOKButton,mDialogCancelButton;
    private Activity activity;

    public DialogAppVersionWarningUtils(Activity activity,boolean mustRequired) {
        this.activity = activity;
        this.mustRequired = mustRequired;
    }

    public void showDialog(String latestVersion){

        // The Dialog is built once and reused, so repeated calls refresh its content instead of
        // stacking new dialogs.
        if(mDialog == null) {
            mDialog = new Dialog(activity);
        }

        mDialog.setContentView(R.layout.dialog_app_version_warning);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.setCancelable(!mustRequired);

        TextView headerTextView = mDialog.findViewById(R.id.dialog_universal_warning_text);
        String msg = String.format("You are using an older version (%s) of app. Latest version is (%s). To get latest version click on Update button.",String.valueOf(5),latestVersion);
        headerTextView.setText(msg);

        // Views are looked up only after setContentView, because findViewById searches the content
        // that was just set.
        mDialogOKButton = mDialog.findViewById(R.id.update_app_button);
        mDialogCancelButton = mDialog.findViewById(R.id.skip_button);

        mDialog.show();

        mDialogCancelButton.setVisibility(mustRequired ? View.GONE : View.VISIBLE);

        initDialogButtons();
    }

    private void initDialogButtons() {

        mDialogOKButton.setOnClickListener(view -> Util.goToAppStore(activity));
        mDialogCancelButton.setOnClickListener(view -> mDialog.dismiss());
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }
}
