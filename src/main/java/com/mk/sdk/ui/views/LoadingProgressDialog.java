/*
 * Keeps a single ProgressDialog together with the activity that shows it. Each show first
 * dismisses and forgets the previous dialog, then shows a new one with the given message or a
 * fixed loading text.
 */
package com.mk.sdk.ui.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.mk.sdk.utils.MkLog;

public class LoadingProgressDialog {

    private ProgressDialog dialog = null;
    private Activity parentActivity;
    private static LoadingProgressDialog instance;

    public static LoadingProgressDialog getInstance() {
        if (instance == null) {
            instance = new LoadingProgressDialog();
        }
        return instance;
    }

    public void showProgressDialog(Context context, String msg) {
        try {
            // A context that is not an Activity throws ClassCastException, which the catch logs,
            // and a finishing activity gets no dialog.
            parentActivity = (Activity) context;
            if (parentActivity == null || parentActivity.isFinishing()) {
                return;
            }
            disProgressDialog();
            // Set again because disProgressDialog clears it in its finally block.
            parentActivity = (Activity) context;
            dialog = ProgressDialog.show(context, null, msg);
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }
    }

    /**
     * Unlike the overload above, this one has no finishing check and no catch, so its exceptions
     * reach the caller.
     */
    public void showProgressDialog(Context context) {
        parentActivity = (Activity) context;
        disProgressDialog();
        parentActivity = (Activity) context;
        dialog = ProgressDialog.show(context, null, "加载中，请稍候······");
    }

    /**
     * Applies only to the current dialog. Each show builds a new dialog, so call this after
     * showing.
     */
    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    /**
     * Dismisses the dialog only while its activity is alive. Both references are cleared in
     * finally either way, so the shared instance keeps no activity once its dialog is gone.
     */
    public void disProgressDialog() {
        try {
            if (parentActivity != null && !parentActivity.isFinishing() && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            dialog = null;
            parentActivity = null;
        }
    }

}
