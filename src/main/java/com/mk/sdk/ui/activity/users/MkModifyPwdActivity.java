/*
 * Lets a user reset a forgotten password by phone number: one button requests a verification code,
 * and another sends the phone number, code and new password to MKUsersManager. setViewStyle
 * attaches listeners to the views that initView looks up, so initView must run first. A successful
 * code request starts a 60-second TimeCount that locks and relabels the code button, and onDestroy
 * cancels it. A successful reset saves the phone number and new password as local account info
 * through MkSdkJob, then closes the screen.
 */
package com.mk.sdk.ui.activity.users;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mk.sdk.common.MKENUM;
import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.manager.api.MKUsersManager;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.ui.activity.MkBaseActivity2;
import com.mk.sdk.ui.views.MkCusFntEditView;
import com.mk.sdk.ui.views.MkCusFntTextView;
import com.mk.sdk.utils.MkUtil;
import com.mk.sdk.utils.UsLocalSaveHelper;

public class MkModifyPwdActivity extends MkBaseActivity2 {
    private ImageView closeImageView;
    private MkCusFntEditView phoneEditView;
    private MkCusFntEditView codeEditView;
    private MkCusFntTextView codeTextView;
    private MkCusFntEditView pwdEditView;
    private LinearLayout modifyActionLayout;
    /**
     * Null until the first successful code request; each later success replaces it with a new
     * timer.
     */
    private TimeCount timeCount;

    @Override
    public void initView(View rootView) {
        closeImageView = findView4RootView2("mk_close_iv");
        phoneEditView = findView4RootView2("mk_modify_phone_et");
        codeEditView = findView4RootView2("mk_modify_code_et");
        codeTextView = findView4RootView2("mk_modify_code_tv");
        pwdEditView = findView4RootView2("mk_modify_pwd_et");
        modifyActionLayout = findView4RootView2("mk_modify_action_ly");
    }

    @Override
    public void setViewStyle() {
        closeImageView.setOnClickListener(closeOnClickListener);
        modifyActionLayout.setOnClickListener(actionOnClickListener);
        codeTextView.setOnClickListener(getVerifyCodeOnClickListener);
    }

    @Override
    public void loadData() {

    }

    private View.OnClickListener closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishActivity();
        }
    };

    /**
     * Only the phone number is checked before the request. It is trimmed first, so an all-space
     * entry counts as empty, shows a tip and sends nothing.
     */
    private View.OnClickListener getVerifyCodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNum = phoneEditView.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNum)) {
                MkUtil.showTip(mActivity, "手机号不能为空！");
                return;
            }
            getVerifyCode(mActivity, phoneNum);
        }
    };

    /**
     * Fields are trimmed and checked in the order phone, code, password. The first empty one shows
     * its tip and stops the handler, so each tap shows at most one tip.
     */
    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNum = phoneEditView.getText().toString().trim();
            String code = codeEditView.getText().toString().trim();
            String pwd = pwdEditView.getText().toString().trim();

            if (TextUtils.isEmpty(phoneNum)) {
                MkUtil.showTip(mActivity, "手机号不能为空！");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                MkUtil.showTip(mActivity, "验证码不能为空！");
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                MkUtil.showTip(mActivity, "密码不能为空！");
                return;
            }

            modifyPwd(phoneNum, code, pwd);

        }
    };


    /**
     * Requests a code of the find-password type. The loading indicator shown here is dismissed in
     * both callbacks. On success a timer of 60000 ms, ticking every 1000 ms, starts the lockout of
     * codeTextView.
     */
    private void getVerifyCode(Activity context, String phoneNum) {
        showLoading();
        MKUsersManager.getVerifyCode(phoneNum, MKENUM.CodeTypeByFindPassword, new MKCallback.IMKGetVerifyCodeCallback() {
            @Override
            public void getVerifyCodeSuccess(String msg) {
                dismissLoading();
                MkUtil.showTip(context, msg);
                timeCount = new TimeCount(60000, 1000, codeTextView);
                timeCount.start();
            }

            @Override
            public void managerFail(String errMsg) {
                dismissLoading();
                MkUtil.showTip(context, errMsg);
            }
        });
    }


    /**
     * On success the trimmed phone number and new password are stored under the login type saved
     * locally, and the activity finishes. On failure the screen stays open and shows the returned
     * message.
     */
    private void modifyPwd(String phoneNum, String code, String newPwd) {
        showLoading();
        MKUsersManager.resetPassword(phoneNum, code, newPwd, new MKCallback.IMKResetPasswordCallback() {
            @Override
            public void resetSuccess(String msg) {
                dismissLoading();
                MkUtil.showTip(mActivity, msg);
                int loginType = UsLocalSaveHelper.getInstance().getLoginType();
                MkSdkJob.getInstance().insertOrUpdateDbAccountInfo(mActivity, phoneNum, newPwd, loginType);
                finishActivity();
            }

            @Override
            public void managerFail(String errMsg) {
                dismissLoading();
                MkUtil.showTip(mActivity, errMsg);
            }
        });
    }


    /**
     * Drives the code button's lockout state, using the outer activity's resource lookups for its
     * background and text colour.
     */
    private class TimeCount extends CountDownTimer {

        private TextView infoTextView;

        public TimeCount(long millisInFuture, long countDownInterval, TextView infoTextView) {
            super(millisInFuture, countDownInterval);
            this.infoTextView = infoTextView;
        }

        /*计时过程*/
        @Override
        public void onTick(long l) {
            // Clickability is turned off on every tick, so the button stays disabled for the whole
            // countdown.
            infoTextView.setClickable(false);
            // l is the time left in milliseconds, and integer division truncates it, so 45800 ms
            // shows 45s.
            infoTextView.setText(l / 1000 + "s再次获取");
            infoTextView.setBackground(getResApkDrawable("mk_p_edit_color_blue"));
            infoTextView.setTextColor(getResApkColor("mk_modify_p_verify_code2"));
        }

        /*计时完毕的方法*/
        @Override
        public void onFinish() {
            // Restores the original label, clickability and first text colour, so the user can
            // request a new code.
            infoTextView.setText("获取验证码");
            infoTextView.setClickable(true);
            infoTextView.setBackground(getResApkDrawable("mk_p_edit_color_blue"));
            infoTextView.setTextColor(getResApkColor("mk_modify_p_verify_code1"));
        }
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from touching views of a destroyed activity. timeCount is
        // still null if no code was ever sent.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public String getLayoutName() {
        return "mk_p_modify_pwd_layout";
    }

}
