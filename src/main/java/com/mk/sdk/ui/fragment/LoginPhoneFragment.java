/*
 * A phone-number login screen built on MkBaseFragment, whose onCreateView calls initView, then
 * setViewStyle, then loadData, so views are looked up before listeners are attached, and mactivity
 * is set after them. The ruleState flag is shared by the agreement checkbox listener and the next
 * button, which asks for agreement through a dialog, checks the number's length and then opens the
 * verify-code activity with the number in a bundle. loadData fills the phone field from the
 * "phone_login_num" preference, which phoneNumLogin writes after its request returns. Other
 * buttons route to account login, registration, the privacy page and one-key login.
 */
package com.mk.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mk.sdk.common.MKENUM;
import com.mk.sdk.MkSDK;
import com.mk.sdk.inf.IMkRequestCallback;
import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.manager.api.MKUsersManager;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.ui.activity.users.MkGetVerifyCodeActivity;
import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.ui.activity.users.MkPrivacyInfoActivity;
import com.mk.sdk.ui.activity.users.MkRegisterActivity;
import com.mk.sdk.ui.views.MkCusFntEditView;
import com.mk.sdk.ui.views.MkCusFntTextView;
import com.mk.sdk.ui.views.NewTipDialog;
import com.mk.sdk.utils.MKSharedPreferencesUtils;
import com.mk.sdk.utils.MkUtil;
import com.mk.sdk.utils.onekey.OneKeyLoginHelper;

import java.util.Map;

public class LoginPhoneFragment extends MkBaseFragment {
    //验证码输入编辑框
    private MkCusFntEditView codeEditView;
    //规则显示
    private MkCusFntTextView ruleView;
    //获取验证码
    private MkCusFntTextView verifyCodeTextView;
    private LinearLayout loginLayout;
    //注册去登入Layout
    private TextView registerLayout;
    private CheckBox ruleCheckBox;
    //点击切换规则勾选状态的TextView
    private MkCusFntTextView checkView;
    private EditText editText;
    private RelativeLayout nextLayout;

    private TextView accLogin;

    //当前FragmentActivity
    private Activity mactivity;
    private TextView numLogin;

    //规则同意状态
    private boolean ruleState = false;

    private TextView ge;

    @Override
    public void initView(View view) {
        // Each lookup resolves a resource id by name against the root view, which the base class
        // inflates before calling initView.
        codeEditView = findView4RootView2("mk_login_code_et");
        ruleView = findView4RootView2("mk_login_rule_tv");
        accLogin = findView4RootView2("mk_phone_aclogin");
        checkView = findView4RootView2("mk_login_check_tv");
        ruleCheckBox = findView4RootView2("mk_login_state_im");
        verifyCodeTextView = findView4RootView2("mk_login_code_tv");
        registerLayout = findView4RootView2("mk_login_register_ly");
        loginLayout = findView4RootView2("mk_login_now_ly");
        nextLayout = findView4RootView2("mk_phone_next");
        editText = findView4RootView2("mk_phone_edit");
        numLogin = findView4RootView2("mk_phone_numlogin");
        ge = findView4RootView2("mk_phone_ge1");
    }

    @Override
    public void setViewStyle() {
        ruleCheckBox.setOnCheckedChangeListener(ruleOnClickListener);
        ruleView.setOnClickListener(ruleTextViewOnClickListener);
        checkView.setOnClickListener(checkTextViewOnClickListener);
        registerLayout.setOnClickListener(registerOnClickListener);
        accLogin.setOnClickListener(accLoginOnClickListener);
        nextLayout.setOnClickListener(accNextOnClickListener);

        // The one-key entry and the view next to it are hidden when the helper reports it is not
        // initialised; otherwise the entry gets its click listener.
        if(!OneKeyLoginHelper.getInstance().getInitState()){
            numLogin.setVisibility(View.GONE);
            ge.setVisibility(View.GONE);

        }else{
            numLogin.setOnClickListener(numLoginOnClickListener);
        }
        // Pushes the flag into the checkbox; when the box's state differs, the change listener
        // fires and writes the same value back into ruleState.
        ruleCheckBox.setChecked(ruleState);
    }

    private View.OnClickListener numLoginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // mactivity is assigned in loadData, which runs after this listener is attached but
            // before any click can arrive.
            OneKeyLoginHelper.getInstance().startOneKeyLogin(mactivity);
        }
    };

    private CompoundButton.OnCheckedChangeListener ruleOnClickListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Keeps ruleState in step with the box, whether it is toggled directly or through
            // checkView.
            ruleState = isChecked;
        }
    };

    private View.OnClickListener ruleTextViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activityRoute(MkPrivacyInfoActivity.class);
        }
    };

    private void openLoginSelectActivity(int login) {
        Bundle bundle = new Bundle();
        // The key "login_select" carries the mode; activityRoute nests this bundle under
        // "page_bundle".
        bundle.putInt("login_select", login);
        activityRoute(MkLoginSelectActivity.class, bundle);
    }


    private View.OnClickListener accNextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String phoneNum = editText.getText().toString().trim();
            // Without agreement a dialog is shown instead. Confirming sets the flag, ticks the box
            // and calls this onClick again with the same view, so the second pass skips the dialog
            // and goes on to validation. Cancelling leaves everything unchanged.
            if (!ruleState) {
                NewTipDialog newTipDialog = new NewTipDialog(mactivity, false, false, false, new NewTipDialog.ICommonTipDialogCallback() {
                    @Override
                    public void onConfirm() {
                        ruleState = true;
                        ruleCheckBox.setChecked(ruleState);
                        accNextOnClickListener.onClick(v);
                    }

                    @Override
                    public void onCancel() {
                    }


                });
                newTipDialog.setButtonText("同意并登录");
                newTipDialog.show();
            } else {
                //判断输入的手机号码
                if (TextUtils.isEmpty(phoneNum)) {
                    MkUtil.showTip(getHoldingActivity(), "手机号码不能为空！");
                } else {
                    // Only the length of the trimmed text is tested: " 13800138000 " trims to 11
                    // characters and passes, while a 10-character entry shows the invalid-number
                    // tip.
                    if (phoneNum.length() != 11) {
                        MkUtil.showTip(getHoldingActivity(), "请填写有效的手机号码！");
                    } else {

                            Bundle bundle = new Bundle();
                            // Both keys carry the same trimmed number that phoneNum already holds.
                            bundle.putString("get_phone_num", editText.getText().toString().trim());
                            bundle.putString("tx1msg", editText.getText().toString().trim());
                            activityRoute(MkGetVerifyCodeActivity.class, bundle);

                    }
                }
            }

        }
    };


    private View.OnClickListener accLoginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The value 2 is passed on as "login_select" to the selection activity.
            openLoginSelectActivity(2);
            MkSDK.getInstance().getSdkEventCallback().Success("accountLoginPage");

        }
    };

    private View.OnClickListener checkTextViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicking the box toggles it, which fires ruleOnClickListener and updates ruleState.
            ruleCheckBox.performClick();
        }
    };

    private View.OnClickListener registerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activityRoute(MkRegisterActivity.class);
        }
    };

    //倒计时设置
    private class TimeCount extends CountDownTimer {
        private TextView infoTextView;

        public TimeCount(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            infoTextView = textView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            infoTextView.setClickable(false);
            infoTextView.setText(millisUntilFinished / 1000 + "s再次获取");
            infoTextView.setBackground(getResApkDrawable("mk_p_btn_verify_code2_im_selecter"));
            infoTextView.setTextColor(getResApkColor("mk_login_p_verify_code2"));

        }

        @Override
        public void onFinish() {
            // Restores the label, clickability and the first colour pair so another code can be
            // requested.
            infoTextView.setText("获取验证码");
            infoTextView.setClickable(true);
            infoTextView.setBackground(getResApkDrawable("mk_p_edit_color_blue"));
            infoTextView.setTextColor(getResApkColor("mk_login_p_verify_code1"));
        }

    }

    @Override
    public void loadData(Activity activity) {
        mactivity = activity;
        MkSDK.getInstance().getSdkEventCallback().Success("smsLoginPage");


        // The default "" is returned when no number has been saved, and the field is then left as
        // laid out.
        String phone_num = (String) MKSharedPreferencesUtils.getParam(activity, "phone_login_num", "");
        if (!TextUtils.isEmpty(phone_num)) {
            editText.setText(phone_num);
        }
    }

    @Override
    public String getLayoutName() {
        return "mk_p_login_phone_layout";
    }

    /**
     * 获取验证码
     *
     * @param activity
     * @param phoneNum
     */
    private void getVerifyCode(final Activity activity, final String phoneNum) {
        // The loading dialog is dismissed on both the failure path and the success path.
        showLoading();
        MKUsersManager.getVerifyCode(phoneNum, MKENUM.CODE_TYPE_PHONE_AUTH, new MKCallback.IMKGetVerifyCodeCallback() {
            @Override
            public void managerFail(String errMsg) {
                dismissLoading();
                MkUtil.showTip(activity, errMsg);
            }

            @Override
            public void getVerifyCodeSuccess(String message) {
                dismissLoading();
                MkUtil.showTip(activity, message);
                //倒计时刷新按钮
                TimeCount timer = new TimeCount(60000, 1000, verifyCodeTextView);
                timer.start();
            }
        });
    }

    /**
     * 手机号快速登录
     *
     * @param activity
     * @param phoneNum
     * @param verifyCode
     */
    private void phoneNumLogin(final Activity activity, final String phoneNum, String verifyCode) {
        showLoading();
        MkSdkJob.getInstance().phoneNumLogin(activity, phoneNum, verifyCode, new IMkRequestCallback() {
            @Override
            public void onRequestCallback(int i, String s, Map<String, Object> map) {
                dismissLoading();
                // The number is stored whatever code i reports, and loadData later uses it to
                // prefill the phone field.
                MKSharedPreferencesUtils.setParam(activity, "phone_login_num", phoneNum);
            }
        });
    }
}
