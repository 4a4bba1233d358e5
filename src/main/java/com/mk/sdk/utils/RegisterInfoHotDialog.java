/*
 * Shows a non-cancelable dialog with a newly issued account name and password, and saves a
 * screenshot of that dialog to the gallery each time it is shown. The constructor inflates the
 * layout and fills two text views with a label followed by the highlighted value. It wires the
 * start button and sets a success title. show() captures contentView before the dialog appears and
 * then changes the title to match whether saving worked. The start button closes the dialog and
 * hands control back through onStartGame.
 */
package com.mk.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mk.sdk.ui.views.MkCusFntTextView;
import com.mk.sdk.utils.ui.MKUIUtils;

public class RegisterInfoHotDialog {

    private Activity mActivity;
    private Dialog hotDialog;
    /**
     * Kept as a field because saveAccountImg snapshots this view.
     */
    private View contentView;
    /**
     * Kept so the title can be changed after the image is saved.
     */
    private TextView titleTextView;

    private IInfoHotCallback callback;

    public interface IInfoHotCallback {
        void onStartGame();
    }

    public RegisterInfoHotDialog(Activity activity, String account, String pwd, IInfoHotCallback callback) {

        this.mActivity = activity;
        hotDialog = new Dialog(activity);

        this.callback = callback;

        // The layout is looked up by name at run time, and the view IDs are looked up through
        // findViewID.
        int contentViewId = MKResourceHelper.getResourcesByIdentifier(activity, MKResourceHelper.ResourceType.LAYOUT, "mk_p_user_screen_hot_view_layout2");
        contentView = activity.getLayoutInflater().inflate(contentViewId, null);
        MkCusFntTextView accountTextView = contentView.findViewById(findViewID(activity, "mk_user_hot_name_tv"));
        MkCusFntTextView pwdTextView = contentView.findViewById(findViewID(activity, "mk_user_hot_pwd_tv"));
        LinearLayout startLy = contentView.findViewById(findViewID(activity, "mk_user_hot_start_ly"));
        titleTextView = contentView.findViewById(findViewID(activity, "mk_p_title_tv"));

        hotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hotDialog.setCanceledOnTouchOutside(false);
        hotDialog.setCancelable(false);
        hotDialog.setContentView(contentView);
        hotDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        SpannableStringBuilder accountText = getOverseaTitleBuilder(activity, "账号：", account);
        SpannableStringBuilder pwdText = getOverseaTitleBuilder(activity, "密码：", pwd);
        accountTextView.setText(accountText);
        pwdTextView.setText(pwdText);

        // The dialog is non-cancelable, so this button is its only way to close from the UI.
        startLy.setOnClickListener(startOnClickListener);

        // The snapshot in show is taken before the save result is known, so the captured image
        // carries whatever title is set here.
        setTitle("图片保存成功！");

    }

    /**
     * Resolves a view ID from its resource name through MKResourceHelper.
     */
    private int findViewID(Activity activity, String str) {
        return MKResourceHelper.getResourcesByIdentifier4View(activity, str);
    }


    private View.OnClickListener startOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With a null callback the click does nothing, and the non-cancelable dialog stays
            // open.
            if (callback != null) {
                dismiss();
                callback.onStartGame();
            }
        }
    };

    /**
     * Colors only the value after the label. For "账号：" (3 chars) plus "abc", the span runs from
     * index 3 to 6, covering "abc". A null value is appended by StringBuffer as the text "null".
     */
    private SpannableStringBuilder getOverseaTitleBuilder(Activity activity, String titleStr, String accountStr) {
        String showName = new StringBuffer().append(titleStr).append(accountStr).toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(showName);
        builder.setSpan(new ForegroundColorSpan(MKResourceHelper.getResApkColor(activity, "mk_account_h_a_msg")), titleStr.length(), showName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public void dismiss() {
        try {
            if (hotDialog != null && hotDialog.isShowing()) {
                hotDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        if (hotDialog != null && !hotDialog.isShowing()) {

            // The screenshot is taken only when the dialog is not already showing, so each real
            // show saves one new image.
            saveAccountImg(mActivity);

            hotDialog.show();

        }
    }

    private void saveAccountImg(Activity activity) {
        // The snapshot includes the status bar and is taken from contentView.
        Bitmap bitmap = MKUIUtils.snapShotWithStatusBar(mActivity, contentView);
        boolean isSaved = MKUIUtils.saveImageToGallery(activity, bitmap);
        if (isSaved) {
            setTitle("图片保存成功！");
        } else {
            setTitle("图片保存失败！");
        }
    }

    /**
     * The null check covers a layout without this ID, which makes findViewById return null.
     */
    private void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

}
