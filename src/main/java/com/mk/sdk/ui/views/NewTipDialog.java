/*
 * Builds and controls a modal tip dialog with a text body, a confirm button, an optional cancel
 * button and an optional link to the privacy screen. The constructor does all setup in order: it
 * inflates a layout looked up by name, finds the child views by tag, makes the window untitled,
 * fullscreen and transparent, and sizes it to the display width. It then wires click handlers to
 * the caller's ICommonTipDialogCallback. Afterwards the caller fills text with setContent or
 * setButtonText and calls show. Both buttons dismiss the dialog before notifying the callback, and
 * dismissal is skipped while the owning activity is finishing.
 */
package com.mk.sdk.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mk.sdk.ui.activity.users.MkPrivacyInfoActivity;
import com.mk.sdk.utils.MKResourceHelper;
import com.mk.sdk.utils.MkLog;

public class NewTipDialog {
    private Dialog commonDialog;
    /**
     * Host activity: it supplies the inflater, the display size and the requested orientation, and
     * it starts the privacy screen. While it is finishing, dismiss does nothing.
     */
    private Activity activity;

    private boolean isAutoDismiss = false;
    private boolean isToken=false;

    private TextView contentTextView;
    private TextView confirmTextView;
    private TextView privacyTextView;
    private TextView cancelButton;
    private RelativeLayout confirmButton;

    /**
     * 常规弹框方法，外部调用，只调用这个方法即可
     * @param activity
     * @param canCancel
     * @param isCustomUI
     * @param onlyShowOK
     */
    public NewTipDialog(final Activity activity, boolean canCancel, boolean isCustomUI, boolean onlyShowOK, final ICommonTipDialogCallback callback) {
        this.activity = activity;
        commonDialog = new Dialog(activity);
        int viewResID = getResourcesByIdentifier4Layout(activity, "mk_p_game_sdk_tip_dialog_new_layout");
        View dialogView = activity.getLayoutInflater().inflate(viewResID, null);

        // The privacy link is tagged "mk_tip_tx2" and the confirm button, a RelativeLayout,
        // "mk_tip_tx3". A tag missing from the layout leaves its field null, and the listener setup
        // below then throws.
        privacyTextView=dialogView.findViewWithTag("mk_tip_tx2");
        confirmTextView=dialogView.findViewWithTag("mk_tip_ttx3");
        contentTextView=dialogView.findViewWithTag("mk_tip_txx1");
        confirmButton=dialogView.findViewWithTag("mk_tip_tx3");
        // Only contentTextView and confirmTextView are null-checked later. The other three views
        // are dereferenced during construction, so their tags must be present in the layout.
        cancelButton=dialogView.findViewWithTag("mk_tip_tx4");

        // requestWindowFeature must be called before setContentView, or the platform throws an
        // AndroidRuntimeException.
        commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // canCancel controls both outside-touch and back-key cancellation; with false, the user
        // can close the dialog only through a button.
        commonDialog.setCanceledOnTouchOutside(canCancel);
        commonDialog.setCancelable(canCancel);
        commonDialog.setContentView(dialogView);

        commonDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //使用ColorDrawable可以防止黑边 不透明黑
        commonDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window dialogWindow = commonDialog.getWindow();
        //获得dialog的window窗口
        WindowManager.LayoutParams lp = dialogWindow
                .getAttributes();
        // Uses the display's real size as currently rotated. For example, 1080 px wide gives a
        // 1026 px dialog (0.95), or the full width when landscape was requested.
        Point realSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
        Integer screenWidth = realSize.x;
        //设置窗口宽度为充满全屏
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { // 判断横竖屏
            // Only SCREEN_ORIENTATION_LANDSCAPE matches. Sensor, reverse or unspecified landscape
            // requests all take the 95% branch, even when the device is held sideways.
            lp.width = screenWidth;
            // 竖屏
        } else {
            lp.width = (int) (screenWidth * 0.95);
        }
        // onlyShowOK matters only together with isCustomUI. For example, MKHttp passes (false,
        // true, true), which hides the privacy link and the cancel button and makes the dialog
        // non-cancelable, so confirm is the only way out.
        if (isCustomUI) {
            privacyTextView.setVisibility(View.GONE);
            if (onlyShowOK) {
                cancelButton.setVisibility(View.GONE);
            }
        }
        dialogWindow.setAttributes(lp);

        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacyIntent = new Intent(activity, MkPrivacyInfoActivity.class);
                activity.startActivity(privacyIntent);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is requested before the callback runs, here and for cancel. With a
                // null callback, the button only closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        // The whole link text is colored with the resource named "mk_login_pri_login_btn".
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start take the color, but not text
        // appended at the end.
        SpannableString privacyLink = new SpannableString("《用户协议与隐私政策》");
        privacyLink.setSpan(new ForegroundColorSpan(MKResourceHelper.getResApkColor(
                activity, "mk_login_pri_login_btn")), 0, privacyLink.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyTextView.setText(privacyLink);
    }

    private int findViewID(Activity activity, String id) {
        return MKResourceHelper.getResourcesByIdentifier4View(activity, id);
    }


    private RelativeLayout.LayoutParams getRLayoutParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    private LinearLayout.LayoutParams getLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setTitle(String title) {
    }

    public void setTitleGone() {
    }

    public void setContent(String content) {
        if (contentTextView != null) {
            // The content is parsed as HTML, so tags such as <b> format it and a literal "<" or
            // "&" must be escaped. If the body view was not found, the call does nothing.
            contentTextView.setText(Html.fromHtml(content));
            resetLayout();
        }
    }

    public void setContent2(String content) {
    }

    public void setConfirmBtnTxt(String text) {
    }


    public void setCancelVBtnTxt(String text) {
    }

    private void resetLayout() {
    }

    public void setButtonText(String text) {
        if (confirmTextView != null) {
            confirmTextView.setText(text);
            resetLayout();
        }
    }

    public void show() {
        if (commonDialog != null && !commonDialog.isShowing()) {
            commonDialog.show();
        }
    }

    public void dismiss() {
        try {
            if (commonDialog != null && commonDialog.isShowing() && !activity.isFinishing()) {
                commonDialog.dismiss();
            }
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }
    }

    public void delydismiss() {
        try {
            if (commonDialog != null && commonDialog.isShowing() && !activity.isFinishing()) {
                // new Handler() binds to the calling thread's Looper, so call this on the UI
                // thread; a thread without a Looper throws here, and the outer catch logs it. The
                // guards are checked only now. After 2500 ms, dismiss runs without rechecking
                // them, and the inner catch absorbs any failure.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            commonDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2500);
            }
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }

    }

    private int getResourcesByIdentifier4View(Activity mContext, String resourceName) {
        return MKResourceHelper.getResourcesByIdentifier(mContext, MKResourceHelper.ResourceType.ID,
                resourceName);
    }


    private int getResourcesByIdentifier4Layout(Activity mContext, String resourceName) {
        return MKResourceHelper.getResourcesByIdentifier(mContext, MKResourceHelper.ResourceType.LAYOUT,
                resourceName);
    }

    public void setOnlyShowConfirm() {
    }

    public void setAutoDismissDialog() {
        isAutoDismiss = true;
    }

    public interface ICommonTipDialogCallback {
        void onConfirm();
        void onCancel();
    }
}
