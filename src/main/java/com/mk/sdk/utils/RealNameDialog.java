/*
 * Builds and runs a non-cancelable identity-verification form. The user enters a name and an ID
 * number, which are checked locally and then sent to a verification request. The result comes back
 * through the listener. The constructor inflates the layout, sizes the window from the screen's
 * physical short side, reports an "authPage" event, and wires the close and submit buttons.
 * Closing opens a confirm dialog that either reopens the form or cancels, logs out and finishes
 * every tracked activity. The static level constants and getVerifyStatus let callers decide
 * whether the form applies at all.
 */
package com.mk.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mk.sdk.MkSDK;
import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.manager.api.MKUsersManager;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.ui.views.LoadingProgressDialog;
import com.mk.sdk.ui.views.MkCusFntEditView;
import com.mk.sdk.ui.views.NewTipDialog;
import com.mk.sdk.utils.ui.MkActivityCollector;

import org.json.JSONObject;

/**
 * One instance owns one Dialog and one inflated view, so show after dismiss brings back the same
 * form with its fields still filled.
 */
public class RealNameDialog {

    private Dialog realNameDialog;
    /**
     * Starts true, and only setNotAutoDismissDialog can clear it; nothing sets it back.
     */
    private boolean isAutoDismiss = true;

    /**
     * Level strings compared against a server value: getVerifyStatus treats "1" and "2" as
     * requiring verification, and "0" as not.
     */
    public static String LV_DISABLE = "0";
    public static String LV_SHOW = "1";
    public static String LV_MANDATORY = "2";

    /**
     * 接口回调
     */
    public interface IRealNameDialogOnClickListener {
        /**
         * Called only after the user confirms leaving in the close-confirm dialog; logout and
         * finishing the activities follow it.
         */
        void onCancel();

        /**
         * Called only after the server accepts the name and ID, with the name and response object
         * from the verification callback.
         */
        void onSuccess(String name, JSONObject object);
    }

    public RealNameDialog(Activity activity, IRealNameDialogOnClickListener
            dialogOnClickListener) {

        realNameDialog = new Dialog(activity);

        // The layout and view IDs are looked up by name at run time, so the resources must exist
        // under exactly these names.
        int contentViewId = MKResourceHelper.getResourcesByIdentifier(activity, MKResourceHelper.ResourceType.LAYOUT, "mk_p_realname_dialog_layout2");
        View contentView = activity.getLayoutInflater().inflate(contentViewId, null);
        MkCusFntEditView nameEditText = contentView.findViewById(MKResourceHelper.getResourcesByIdentifier(activity, MKResourceHelper.ResourceType.ID, "mk_real_name_n_et"));
        MkCusFntEditView idCardEditText = contentView.findViewById(MKResourceHelper.getResourcesByIdentifier(activity, MKResourceHelper.ResourceType.ID, "mk_real_name_cd_et"));
        ImageView closeIV = contentView.findViewById(MKResourceHelper.getResourcesByIdentifier(activity, MKResourceHelper.ResourceType.ID, "mk_close_iv"));
        LinearLayout authLayout = contentView.findViewById(MKResourceHelper.getResourcesByIdentifier(activity, MKResourceHelper.ResourceType.ID, "mk_real_name_auth_ly"));

        realNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        realNameDialog.setCanceledOnTouchOutside(false);
        realNameDialog.setCancelable(false);
        realNameDialog.setContentView(contentView);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        realNameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        //设置dialog大小
        Window window = realNameDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Physical sizes of the display mode do not swap with rotation, which is why the short
        // side is taken with min below.
        Integer physicalWidth = activity.getWindowManager().getDefaultDisplay().getMode().getPhysicalWidth();
        Integer physicalHeight = activity.getWindowManager().getDefaultDisplay().getMode().getPhysicalHeight();
        int shortSide = Math.min(physicalWidth, physicalHeight);

        // Both sizes come from the physical short side, so the form fits either way round: for 1080
        // the landscape size is 1080x864 and any other orientation gives 1026x918.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            params.width = shortSide;
            params.height = (int) (shortSide * 0.8);
        } else {
            params.width = (int) (shortSide * 0.95);
            params.height = (int) (shortSide * 0.85);
        }

        window.setAttributes(params);

        // Reported once per constructed form, not on each later show.
        MkSDK.getInstance().getSdkEventCallback().Success("authPage");

        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unless setNotAutoDismissDialog was called first, the form closes before the
                // confirm dialog appears; 继续实名 shows it again.
                if (isAutoDismiss) {
                    dismiss();
                }

                if (dialogOnClickListener != null) {
                    // A new confirm dialog is built on every close tap.
                    NewTipDialog tipDialog = new NewTipDialog(activity, false, true, false, new NewTipDialog.ICommonTipDialogCallback() {
                        @Override
                        public void onConfirm() {
                            // Reopens the form; show does nothing if the form is still visible, as
                            // when auto-dismiss is off.
                            RealNameDialog.this.show();
                        }

                        @Override
                        public void onCancel() {
                            // Order here: the listener is told, the user is logged out, the form
                            // is dismissed (a no-op if it already closed), and then all collected
                            // activities finish.
                            dialogOnClickListener.onCancel();
                            MkSdkJob.getInstance().logout();
                            RealNameDialog.this.dismiss();
                            MkActivityCollector.finishAll();
                        }
                    });
                    tipDialog.setAutoDismissDialog();
                    tipDialog.setTitle("实名认证");
                    tipDialog.setContent("应相关要求，必须完成实名认证才能进入游戏。");
                    tipDialog.setButtonText("继续实名");
                    tipDialog.show();

                }
            }
        });

        authLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = nameEditText.getText().toString().trim();
                // Trimmed and lowercased before both validation and sending, so the server
                // receives the lowercased form.
                String idcardNum = idCardEditText.getText().toString().trim().toLowerCase();
                // The name is checked first, so an empty name is reported even when the ID is also
                // invalid.
                if (TextUtils.isEmpty(realName)) {
                    showTip(activity, "真实姓名不能为空！");
                    return;
                } else {
                    if (IDCardValidator.IDCardValidate(idcardNum)) {
                        realNameVerify(activity, realName, idcardNum, dialogOnClickListener);
                    } else {
                        showTip(activity, "请填写有效的身份证号码！");
                    }
                }
            }
        });

    }

    //提示
    private void showTip(Activity activity, String tip) {
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        try {
            // Guarded by null and isShowing, so dismissing twice is harmless; any exception from
            // Dialog.dismiss is printed and swallowed.
            if (realNameDialog != null && realNameDialog.isShowing()) {
                realNameDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示对话框
     */
    public void show() {
        if (realNameDialog != null && !realNameDialog.isShowing()) {
            realNameDialog.show();

        }
    }

    /**
     * 显示加载进度
     */
    public void showLoadingView(Context context) {

        LoadingProgressDialog.getInstance().showProgressDialog(context);
    }

    /**
     * 隐藏加载进度
     */
    public void hideLoadingView() {
        LoadingProgressDialog.getInstance().disProgressDialog();
    }

    /**
     * True only for exactly "1" or "2". Null, "0" and any other string give false, since equals is
     * called on the constant.
     */
    public static boolean getVerifyStatus(String verifyStatus) {
        return LV_SHOW.equals(verifyStatus) || LV_MANDATORY.equals(verifyStatus);
    }

    public void setNotAutoDismissDialog() {
        this.isAutoDismiss = false;
    }

    private void realNameVerify(Context context, String realName, String idcardNum, IRealNameDialogOnClickListener dialogOnClickListener) {
        // The loading view is hidden again in both the success and the failure callback.
        showLoadingView(context);
        MKUsersManager.realNameVerify(context, realName, idcardNum, new MKCallback.IMKRealNameVerifyCallback() {
            @Override
            public void verifySuccess(String name, JSONObject object) {
                hideLoadingView();
                // The local verified flag is saved even when no listener was given, but the "auth"
                // event is only reported alongside a listener.
                UsLocalSaveHelper.getInstance().setRealNameState(true);
                if (dialogOnClickListener != null) {
                    dialogOnClickListener.onSuccess(name, object);
                    MkSDK.getInstance().getSdkEventCallback().Success("auth");
                }
                RealNameDialog.this.dismiss();
            }

            /**
             * 请求失败
             */
            @Override
            public void managerFail(String err_msg) {
                hideLoadingView();
                // The form stays open on failure so the user can correct the input and submit
                // again.
                Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
