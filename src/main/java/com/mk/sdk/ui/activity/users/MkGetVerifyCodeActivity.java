/*
 * Runs the second step of phone-code login. loadData reads a display number and the real phone
 * number from the route bundle, shows the masked number and requests an SMS code at once. When the
 * code view reports a finished entry, the activity logs in. initView, setViewStyle and loadData
 * are overrides of MkBaseActivity2, and the fields they fill are read later by the listeners and
 * callbacks. After each successful code request, a TimeCount locks the resend text for 60 seconds,
 * and onDestroy cancels it.
 */
package com.mk.sdk.ui.activity.users;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.mk.sdk.common.MKENUM;
import com.mk.sdk.inf.IMkRequestCallback;
import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.manager.api.MKUsersManager;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.ui.activity.MkBaseActivity2;
import com.mk.sdk.ui.views.MkCodeView;
import com.mk.sdk.ui.views.MkCodeViewCallback;
import com.mk.sdk.utils.MKSharedPreferencesUtils;
import com.mk.sdk.utils.MkUtil;

import java.util.Map;

/**
 * 描述：验证码登录--验证码输入界面
 */

public class MkGetVerifyCodeActivity extends MkBaseActivity2 {
    private TextView phoneHintTextView;
    private TextView resendTextView;
    private TextView back;
    private MkCodeView mkCodeView;
    private Activity mActivity;
    private String hintPhoneNum;
    private String phoneNum;
    /**
     * Holds only the latest countdown. It is replaced on each successful code request and
     * cancelled in onDestroy.
     */
    private TimeCount timeCount;

    //初始化view
    @Override
    public void initView(View rootView) {
        phoneHintTextView = findView4RootView2("mk_phone_code_text");
        resendTextView = findView4RootView2("mk_phone_code_rep");
        back = findView4RootView2("mk_phone_code_back");
        mkCodeView = findView4RootView2("mk_phone_code_relacode");
        mActivity = this;
    }

    //设置view点击
    @Override
    public void setViewStyle() {
        //重新发送
        resendTextView.setOnClickListener(resendOnClickListener);
        //返回上一个页面
        back.setOnClickListener(backOnClickListener);
        //验证码输入完成回调
        mkCodeView.getText(new MkCodeViewCallback.IMkCodeViewCallback() {
            @Override
            public void onMkCodeViewCallback(String value) {
                // Login needs the number passed under "get_phone_num" to be exactly 11 characters
                // and the entered code to be non-empty. Otherwise the entry is ignored with no
                // message.
                if (TextUtils.isEmpty(phoneNum)) {
                    return;
                }
                if (phoneNum.length() != 11) {
                    return;
                }
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                //手机号登录
                phoneNumLogin(mActivity, phoneNum, value);
            }
        });
    }

    //初始化view数据
    @Override
    public void loadData() {
        //获取传递的参数
        Bundle bundle = getRouteBundle();
        // The "tx1msg" value is only displayed. The number used for requests and login is read
        // separately under "get_phone_num".
        hintPhoneNum = bundle == null ? "" : bundle.getString("tx1msg", "");
        StringBuilder stringBuilder = new StringBuilder(hintPhoneNum);
        // Masks characters 3 to 6 when the string has at least seven, so "13812345678" becomes
        // "138****5678". Shorter strings are shown unmasked.
        if (stringBuilder.length() >= 7) {
            stringBuilder.replace(3, 7, "****");
        }
        SpannableString sp = new SpannableString("请输入手机号" + stringBuilder.toString() + "收到的6位验证码");
        //设置某部分文字的文字颜色
        sp.setSpan(new ForegroundColorSpan(0xffff0000), 6, 6 + stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        phoneHintTextView.setText(sp);

        phoneNum = bundle == null ? "" : bundle.getString("get_phone_num", "");
        // Requests a code as soon as the page loads, so the user does not have to tap resend
        // first.
        getVerifyCode(mActivity, phoneNum);
    }

    /**
     * 描述：重新获取验证码
     */
    private View.OnClickListener resendOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getVerifyCode(mActivity, phoneNum);
        }
    };

    /**
     * 描述：返回上一个页面
     */
    private View.OnClickListener backOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finishActivity();
        }
    };

    //取得layout文件名称
    @Override
    public String getLayoutName() {
        return "mk_p_login_phone_code_layout";
    }

    /**
     * 描述：获取验证码
     */
    private void getVerifyCode(final Activity mActivity, String phoneNum) {
        showLoading();
        MKUsersManager.getVerifyCode(phoneNum, MKENUM.CODE_TYPE_PHONE_AUTH, new MKCallback.IMKGetVerifyCodeCallback() {
            @Override
            public void getVerifyCodeSuccess(String msg) {
                dismissLoading();
                MkUtil.showTip(mActivity, "验证码发送成功！");
                // Starts a 60-second countdown with 1-second ticks on the resend text. The timer
                // is created only on success, so a failed request leaves resend clickable.
                timeCount = new TimeCount(60000, 1000, resendTextView);
                timeCount.start();
            }

            @Override
            public void managerFail(String error) {
                dismissLoading();
                MkUtil.showTip(mActivity, error);
            }
        });
    }

    // 手机号登录
    private void phoneNumLogin(final Activity mActivity, final String phone, String verifyCode) {
        showLoading();
        MkSdkJob.getInstance().phoneNumLogin(mActivity, phone, verifyCode, new IMkRequestCallback() {
            @Override
            public void onRequestCallback(int resultCode, String msg, Map<String, Object> data) {
                // Runs for every result. The phone number is saved under "phone_login_num" without
                // looking at resultCode.
                dismissLoading();
                MKSharedPreferencesUtils.setParam(mActivity, "phone_login_num", phone);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the text view after the activity is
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
            // Each tick shows whole seconds left by integer division, so 59400 ms gives "59s". The
            // view stays unclickable until onFinish restores its text, clickability and color.
            infoTextView.setClickable(false);
            infoTextView.setTextColor(getResApkColor("mk_login_p_agree_rule"));
            infoTextView.setText("重新发送（" + millisUntilFinished / 1000 + "s）");
        }

        @Override
        public void onFinish() {
            infoTextView.setText("重新发送");
            infoTextView.setClickable(true);
            infoTextView.setTextColor(getResApkColor("mk_account_p_code"));
        }
    }
}
