/*
 * Lets the user bind a phone number to the current account in two steps. Tapping the code button
 * checks the number and asks MKUsersManager to send a bind verification code. Tapping the bind
 * button checks the number and code and submits them for verification. A loading dialog spans each
 * request and is dismissed in both the success and failure callbacks. After a code is sent,
 * TimeCount locks the code button for 60 seconds with a countdown label. After a successful bind,
 * the phone number is written into the locally saved user response and the activity closes.
 */
package com.mk.sdk.ui.activity.users;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mk.sdk.common.MkConstant;
import com.mk.sdk.common.MKENUM;
import com.mk.sdk.manager.api.MKUsersManager;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.ui.activity.MkBaseActivity2;
import com.mk.sdk.ui.views.MkCusFntEditView;
import com.mk.sdk.ui.views.MkCusFntTextView;
import com.mk.sdk.utils.MkUtil;
import com.mk.sdk.utils.UsLocalSaveHelper;
import com.mk.sdk.utils.ui.MKUIUtils;

/**
 * 绑定手机
 */
public class MKBindPhoneActivity extends MkBaseActivity2{

    private ImageView closeImageView;
    private MkCusFntEditView phoneEditView;
    private MkCusFntEditView codeEditView;
    private MkCusFntTextView codeTextView;
    private LinearLayout bindLayout;
    /**
     * Created only after a code is sent successfully, so it stays null until then; onDestroy
     * checks for that.
     */
    private TimeCount timeCount;

    @Override
    public String getLayoutName() {
        return "mk_p_bind_phone_layout";
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView(View view) {
        closeImageView = findView4RootView2("mk_close_iv");
        phoneEditView = findView4RootView2("mk_bind_phone_et");
        codeEditView = findView4RootView2("mk_login_code_et");
        codeTextView = findView4RootView2("mk_bind_code_tv");
        bindLayout = findView4RootView2("mk_bind_action_ly");
    }

    @Override
    public void setViewStyle() {
        // The listeners are fields initialised before this runs, so none of them is null here.
        closeImageView.setOnClickListener(closeOnClickListener);
        codeTextView.setOnClickListener(codeOnClickListener);
        bindLayout.setOnClickListener(bindOnClickListener);
    }

    private View.OnClickListener closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishActivity();
        }
    };

    private View.OnClickListener codeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The number is trimmed, then must be non-empty and exactly 11 characters long; the
            // code request is sent only if both checks pass. Other characters are not checked.
            String mobile = phoneEditView.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)){
                MkUtil.showTip(mActivity,"手机号码不能为空！");
                return;
            }

            if (mobile.length() != 11) {
                MkUtil.showTip(mActivity,"请填写有效的手机号码！");
                return;
            }
            getVerifyCode(mActivity,mobile);
        }
    };

    private View.OnClickListener bindOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks run in this order and stop at the first failure: empty number, number not 11
            // characters, empty code. The request is sent only when all three pass.
            String mobile = phoneEditView.getText().toString().trim();
            String code = codeEditView.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)){
                MkUtil.showTip(mActivity,"手机号码不能为空！");
                return;
            }

            if (mobile.length() != 11) {
                MkUtil.showTip(mActivity,"请填写有效的手机号码！");
                return;
            }

            if (TextUtils.isEmpty(code)) {
                MkUtil.showTip(mActivity,"验证码不能为空！");
                return;
            }
            bindPhone(mActivity,mobile,code);
        }
    };

    /**
     * Requests a code of the bind type. On success it starts a 60 000 ms countdown that ticks
     * every 1 000 ms on the code button. On failure it shows the server message, and the button
     * stays usable.
     */
    private void getVerifyCode(final Activity activity, final String phone) {
        showLoading();
        MKUsersManager.getVerifyCode(phone, MKENUM.CodeTypeByBind, new MKCallback.IMKGetVerifyCodeCallback() {
            @Override
            public void getVerifyCodeSuccess(String msg) {
                dismissLoading();
                MkUtil.showTip(activity,"验证码发送成功！");
                timeCount = new TimeCount(60 * 1000, 1000,codeTextView);
                timeCount.start();
            }

            @Override
            public void managerFail(String msg) {
                dismissLoading();
                MkUtil.showTip(activity,msg);
            }
        });
    }

    /**
     * Verifies the code with the bind-phone method constant. On success it updates the cached user
     * record so other screens read the new number, shows a toast and closes the activity.
     */
    private void bindPhone(final Activity activity, final String phone, final String verifyCode) {
        showLoading();
        MKUsersManager.verifyCode(phone, verifyCode, MkConstant.MK_BINDPHONEVERIFY_METHOD, new MKCallback.IMKVerifyCodeCallback() {
            @Override
            public void verifyCodeSuccess() {
                dismissLoading();
                UsLocalSaveHelper.getInstance().getUsersResponse().setPhoneNumber(phone);
                MKUIUtils.showToast(mActivity,"绑定成功");
                finishActivity();
            }

            @Override
            public void managerFail(String msg) {
                dismissLoading();
                MKUIUtils.showToast(mActivity,msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so ticks do not keep updating the text view after the activity is
        // destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Disables the bound text view while counting down, so no second code can be requested, and
     * re-enables it when the time runs out.
     */
    private class TimeCount extends CountDownTimer {
        private TextView infoTextView;

        public TimeCount(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            this.infoTextView = textView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            infoTextView.setClickable(false);
            // Integer division truncates the remaining time; for example, 42500 ms left shows
            // "42s再次获取".
            infoTextView.setText((millisUntilFinished / 1000) + "s再次获取");
            infoTextView.setBackground(getResApkDrawable("mk_p_btn_verify_code2_im_selecter"));
            infoTextView.setTextColor(getResApkColor("mk_bind_p_verify_code1"));
        }

        @Override
        public void onFinish() {
            infoTextView.setText("获取验证码");
            infoTextView.setClickable(true);
            infoTextView.setBackground(getResApkDrawable("mk_p_edit_color_blue"));
            infoTextView.setTextColor(getResApkColor("mk_bind_p_verify_code1"));
        }
    }
}
