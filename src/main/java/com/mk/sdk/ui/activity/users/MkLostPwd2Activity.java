/*
 * Resets a forgotten password by SMS code. loadData reads the phone number and account name from
 * the route bundle, shows the number masked and requests a code at once. The send-code text
 * requests codes again and is locked by a 60-second TimeCount after each success. The modify
 * button checks that the code and new password are non-empty before calling resetPassword. On a
 * successful reset, the account name and new password are stored locally with the last login type
 * and the page closes. onDestroy cancels any running countdown.
 */
package com.mk.sdk.ui.activity.users;

import android.app.Activity;
import android.os.Bundle;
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

/**
 * 描述：忘记密码，修改密码页面
 */

public class MkLostPwd2Activity extends MkBaseActivity2 {

    private ImageView closeImageView;
    private LinearLayout modifyLayout;
    private MkCusFntTextView phoneTextView, codeTextView, missAccountTextView;
    private MkCusFntEditView codeEditView, pwdEditView;

    /**
     * Both fields start as empty strings, and loadData also falls back to "" when the bundle or
     * key is missing, so they stay non-null.
     */
    private String phoneNum = "";
    private String accountName = "";
    private TimeCount timeCount;

    //初始化view
    @Override
    public void initView(View rootView) {
        //关闭页面
        closeImageView = findView4RootView2("mk_close_iv");
        //手机号
        phoneTextView = findView4RootView2("mk_lost_phone_tv");
        //发送验证码
        codeTextView = findView4RootView2("mk_lost_code_tv");
        //验证码
        codeEditView = findView4RootView2("mk_lost_code_et");
        //新密码
        pwdEditView = findView4RootView2("mk_lost_pwd_et");
        //丢失的帐号
        missAccountTextView = findView4RootView2("mk_lost_account_tv");
        //修改按钮
        modifyLayout = findView4RootView2("mk_lost_next_ly");
    }

    //设置view点击
    @Override
    public void setViewStyle() {
        //关闭页面
        closeImageView.setOnClickListener(closeOnClickListener);
        //发送验证码
        codeTextView.setOnClickListener(sendCodeOnClickListener);
        //修改密码
        modifyLayout.setOnClickListener(modifyOnClickListener);
        //丢失的帐号
        missAccountTextView.setOnClickListener(missAccountOnClickListener);
    }

    //初始化view数据
    @Override
    public void loadData() {
        Bundle bundle = getRouteBundle();
        phoneNum = bundle == null ? "" : bundle.getString("lost_pwd_phone", "");
        accountName = bundle == null ? "" : bundle.getString("lost_pwd_account", "");
        //设置手机号
        setPhoneNumStyle(phoneNum, phoneTextView);
        //发送验证码
        getVerifyCode(mActivity, phoneNum);
    }

    /**
     * 描述：关闭界面
     */
    private View.OnClickListener closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishActivity();
        }
    };

    /**
     * 描述：发送验证码
     */
    private View.OnClickListener sendCodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getVerifyCode(mActivity, phoneNum);
        }
    };

    /**
     * 描述：修改密码
     */
    private View.OnClickListener modifyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both inputs are trimmed. Whitespace-only entries count as empty, and spaces at
            // either end of the password are dropped before sending.
            String code = codeEditView.getText().toString().trim();
            String pwd = pwdEditView.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                MkUtil.showTip(mActivity, "验证码不能为空！");
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                MkUtil.showTip(mActivity, "密码不能为空！");
                return;
            }
            // phoneNum comes from the route bundle, not from anything typed on this page.
            modifyPwd(phoneNum, code, pwd);
        }
    };

    /**
     * 描述：丢失的帐号
     */
    private View.OnClickListener missAccountOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //联系客服界面
            activityRoute(MkContactServerActivity.class);
        }
    };

    @Override
    public String getLayoutName() {
        return "mk_p_lost_pwd2_layout";
    }

    // 设置手机号样式
    private void setPhoneNumStyle(String phone, MkCusFntTextView phoneView) {
        // Only 11-character numbers are masked and shown. Any other length leaves the text view as
        // the layout set it.
        if (phone.length() == 11) {
            phoneView.setText(getHidePhone(phone));
        }
    }

    // 隐藏手机号码为****
    private String getHidePhone(String text) {
        // Replaces indexes 3 to 6 with "*" and keeps the rest, so "13812345678" becomes
        // "138****5678".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < text.toCharArray().length; i++) {
            if (i >= 3 && i <= 6) {
                stringBuilder.append("*");
            } else {
                stringBuilder.append(text.toCharArray()[i]);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 描述：获取验证码
     */
    private void getVerifyCode(final Activity mActivity, String phoneNum) {
        showLoading();
        // Requests a code of type CodeTypeByFindPassword for the bundle's phone number.
        MKUsersManager.getVerifyCode(phoneNum, MKENUM.CodeTypeByFindPassword, new MKCallback.IMKGetVerifyCodeCallback() {
            @Override
            public void getVerifyCodeSuccess(String msg) {
                dismissLoading();
                MkUtil.showTip(mActivity, "验证码发送成功！");
                // The timer is created only on success, so after a failure the send text stays
                // clickable for an immediate retry.
                timeCount = new TimeCount(60000, 1000, codeTextView);
                timeCount.start();
            }

            @Override
            public void managerFail(String error) {
                dismissLoading();
                MkUtil.showTip(mActivity, error);
            }
        });
    }

    /**
     * 描述：修改密码
     */
    private void modifyPwd(String phoneNum, String code, final String pwd) {
        showLoading();
        // pwd is final because the success callback stores it locally after the server accepts the
        // reset.
        MKUsersManager.resetPassword(phoneNum, code, pwd, new MKCallback.IMKResetPasswordCallback() {
            @Override
            public void resetSuccess(String msg) {
                dismissLoading();
                MkUtil.showTip(mActivity, msg);
                // Writes the new password for accountName with the last stored login type.
                // accountName is empty if the bundle did not supply one.
                int lastLoginType = UsLocalSaveHelper.getInstance().getLoginType();
                //插入或修改
                MkSdkJob.getInstance().insertOrUpdateDbAccountInfo(mActivity, accountName, pwd, lastLoginType);
                // The page closes only on success. On failure, the entered code and password stay
                // in place for a retry.
                finishActivity();
            }

            @Override
            public void managerFail(String error) {
                dismissLoading();
                MkUtil.showTip(mActivity, error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from restyling the text view after the activity is
        // destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    private class TimeCount extends CountDownTimer {
        private TextView infoTextView;

        public TimeCount(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            infoTextView = textView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // During the countdown the text shows whole seconds left, so 30000 ms gives "30s再次获取",
            // with the locked drawable and color. onFinish restores the clickable text, background
            // and color.
            infoTextView.setClickable(false);
            infoTextView.setText(millisUntilFinished / 1000 + "s再次获取");
            infoTextView.setBackground(getResApkDrawable("mk_p_btn_verify_code2_im_selecter"));
            infoTextView.setTextColor(getResApkColor("mk_lost_p2_verify_code2"));
        }

        @Override
        public void onFinish() {
            infoTextView.setText("获取验证码");
            infoTextView.setClickable(true);
            infoTextView.setBackground(getResApkDrawable("mk_p_edit_color_blue"));
            infoTextView.setTextColor(getResApkColor("mk_lost_p2_verify_code1"));
        }
    }
}
