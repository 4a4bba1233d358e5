/*
 * Account registration screen that also links to the other ways of logging in. When it loads, it
 * asks MKUsersManager for a suggested account and password, fills them in and reports a page
 * event. The register button needs the rule checkbox. ruleState mirrors the box through its change
 * listener and is the value the register handler reads. If the box is unchecked, a dialog offers
 * to agree; confirming ticks the box and runs the same handler again, which then checks the fields
 * and calls MkSdkJob.accountRegister. Other links open MkLoginSelectActivity with a login type,
 * start one-key login, or open the privacy screen.
 */
package com.mk.sdk.ui.activity.users;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mk.sdk.MkSDK;
import com.mk.sdk.inf.IMkRequestCallback;
import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.manager.api.MKUsersManager;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.ui.activity.MkBaseActivity2;
import com.mk.sdk.ui.views.MkCusFntTextView;
import com.mk.sdk.ui.views.NewTipDialog;
import com.mk.sdk.utils.MkUtil;
import com.mk.sdk.utils.onekey.OneKeyLoginHelper;

import java.util.Map;

public class MkRegisterActivity extends MkBaseActivity2 {
    private MkCusFntTextView ruleTextView;
    private MkCusFntTextView checkTextView;
    private Activity mActivity;
    private EditText accountEditView;
    private EditText pwdEditView;
    private CheckBox ruleCheckBox;
    private CheckBox eyeCheckBox;
    private LinearLayout registerLayout;
    private TextView accountLayout;
    private TextView oneKeyLoginTextView;
    private TextView phoneLayout;
    private TextView ge2;

    /**
     * Mirrors ruleCheckBox. It starts false, so setViewStyle leaves the box unchecked.
     */
    private boolean ruleState = false;

    @Override
    public void initView(View rootView) {
        mActivity = this;
        accountEditView = findView4RootView2("mk_login_account_et");
        pwdEditView = findView4RootView2("mk_login_pwd_et");
        ruleCheckBox = findView4RootView2("mk_login_state_chk");
        checkTextView = findView4RootView2("mk_login_check_tv");
        eyeCheckBox = findView4RootView2("mk_login_ac_eye_chk");
        ruleTextView = findView4RootView2("mk_login_rule_tv");
        registerLayout = findView4RootView2("mk_register_start_ly");
        accountLayout = findView4RootView2("mk_login_register_ly");
        oneKeyLoginTextView = findView4RootView2("mk_account_login");
        ge2 = findView4RootView2("mk_phone_ge2");
        phoneLayout = findView4RootView2("mk_phone_login");
    }


    @Override
    public void setViewStyle() {
        ruleTextView.setOnClickListener(ruleOnClickListener);
        checkTextView.setOnClickListener(checkOnClickListener);
        accountLayout.setText("已有账号");
        accountLayout.setOnClickListener(haAccountOnClickListener);
        // When one-key login is not initialised, its link and the separator ge2 are hidden and get
        // no listener.
        if (!OneKeyLoginHelper.getInstance().getInitState()) {
            oneKeyLoginTextView.setVisibility(View.GONE);
            ge2.setVisibility(View.GONE);
        } else {
            oneKeyLoginTextView.setOnClickListener(haPhoneNumOnClickListener);
        }
        phoneLayout.setOnClickListener(phoneNumClickListener);
        eyeCheckBox.setOnCheckedChangeListener(eyeOnClickListener);
        ruleCheckBox.setOnCheckedChangeListener(ruleOnCheckedChangeListener);
        registerLayout.setOnClickListener(registerOnClickListener);
        ruleCheckBox.setChecked(ruleState);
        // The password starts masked, to match the unchecked eye box.
        pwdEditView.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void loadData() {
        getCommonAccount(mActivity);
        MkSDK.getInstance().getSdkEventCallback().Success("accountRegisterPage");
    }



    private CompoundButton.OnCheckedChangeListener eyeOnClickListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the password as plain text; unchecked masks it again.
            if (isChecked) {
                //显示可见
                pwdEditView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                //显示隐藏
                pwdEditView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener ruleOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ruleState = isChecked;
        }
    };

    private View.OnClickListener ruleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activityRoute(MkPrivacyInfoActivity.class);
        }
    };
    private View.OnClickListener checkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // performClick toggles the box, which also fires ruleOnCheckedChangeListener, so
            // tapping the label updates ruleState as well.
            ruleCheckBox.performClick();
        }
    };
    private View.OnClickListener haAccountOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openLoginSelectActivity(2);
            MkSDK.getInstance().getSdkEventCallback().Success("accountLoginPage");
        }
    };

    private View.OnClickListener haPhoneNumOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OneKeyLoginHelper.getInstance().startOneKeyLogin(mActivity);
        }
    };
    private View.OnClickListener phoneNumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openLoginSelectActivity(1);
            MkSDK.getInstance().getSdkEventCallback().Success("smsLoginPage");
        }
    };
    private View.OnClickListener registerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The rule check runs before the field checks, so an unchecked box brings up the
            // dialog even when both fields are empty.
            String acc = accountEditView.getText().toString().trim();
            String pwd = pwdEditView.getText().toString().trim();
            if (!ruleState) {
                NewTipDialog dialog = new NewTipDialog(mActivity, false, false, false, new NewTipDialog.ICommonTipDialogCallback() {
                    @Override
                    public void onConfirm() {
                        // ruleState is set before onClick runs again, so the second pass skips the
                        // dialog and goes on to validation. Confirming cannot loop.
                        ruleState = true;
                        ruleCheckBox.setChecked(ruleState);
                        registerOnClickListener.onClick(v);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setButtonText("同意并注册");
                dialog.show();
                return;
            }
            if (TextUtils.isEmpty(acc)) {
                MkUtil.showTip(mActivity, "账号不能为空！");
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                MkUtil.showTip(mActivity, "密码不能为空！");
                return;
            }
            doRegister(mActivity, acc, pwd);

        }
    };

    /**
     * The type is sent under the key login_select. Here 1 goes with the smsLoginPage event and 2
     * goes with accountLoginPage.
     */
    private void openLoginSelectActivity(int loginType) {
        Bundle bundle = new Bundle();
        bundle.putInt("login_select", loginType);
        activityRoute(MkLoginSelectActivity.class, bundle);
    }

    /**
     * The callback only dismisses the loading indicator, whatever code and message it receives.
     * Nothing else on this screen reacts to the result.
     */
    private void doRegister(Activity activity, String acc, String pwd) {
        showLoading();
        MkSdkJob.getInstance().accountRegister(activity, acc, pwd, new IMkRequestCallback() {
            @Override
            public void onRequestCallback(int code, String msg, Map<String, Object> map) {
                dismissLoading();
            }
        });
    }

    /**
     * On success both fields are filled and the eye box is unchecked, which keeps the filled
     * password masked. On failure the fields keep what they held.
     */
    private void getCommonAccount(Activity context) {
        showLoading();
        MKUsersManager.getCommAccount(new MKCallback.IMKGerAccountCallback() {
            @Override
            public void onSuccess(String acc, String pwd) {
                dismissLoading();
                accountEditView.setText(acc);
                pwdEditView.setText(pwd);
                eyeCheckBox.setChecked(false);
            }

            @Override
            public void managerFail(String errMsg) {
                dismissLoading();
            }
        });
    }


    @Override
    public String getLayoutName() {
        return "mk_p_register_account_layout";
    }

}
