/*
 * Account-and-password login screen. It pre-fills the fields from saved preferences or from the
 * first locally stored account, and offers a drop-down of stored accounts. It routes to the
 * register, lost-password, privacy, SMS-login and one-key login screens. The login button is gated
 * by the rules checkbox, mirrored in ruleState: if the box is unchecked, a consent dialog appears
 * and, on confirm, the same click is replayed. loginType, taken from preferences or from the
 * account chosen in the drop-down, selects which job login call doLogin makes, and loadData writes
 * into the views, so initView must have run first.
 */
package com.mk.sdk.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mk.sdk.MkSDK;
import com.mk.sdk.entity.MkSdkLocalAccountInfo;
import com.mk.sdk.inf.IMkRequestCallback;
import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.manager.api.MKUsersManager;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.ui.activity.users.MkContactServerActivity;
import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.ui.activity.users.MkLostPwd2Activity;
import com.mk.sdk.ui.activity.users.MkPrivacyInfoActivity;
import com.mk.sdk.ui.activity.users.MkRegisterActivity;
import com.mk.sdk.ui.views.MkAccountPopupView;
import com.mk.sdk.ui.views.MkCusFntTextView;
import com.mk.sdk.ui.views.NewTipDialog;
import com.mk.sdk.utils.MKSharedPreferencesUtils;
import com.mk.sdk.utils.MkUtil;
import com.mk.sdk.utils.onekey.OneKeyLoginHelper;

import java.util.ArrayList;
import java.util.Map;

public class LoginAccountFragment extends MkBaseFragment {

    private TextView lostTextView;
    private EditText accountEditView;
    private EditText pwdEditView;
    private CheckBox eyeCheckBox;
    private TextView registerLinearLayout;
    private RelativeLayout loginLinearLayout;
    private LinearLayout arrowLinearLayout;
    private LinearLayout accountLinearLayout;
    private ImageView arrowImageView;
    private CheckBox ruleCheckBox;
    private MkCusFntTextView ruleView;
    private MkCusFntTextView checkView;
    /**
     * Mirrors the rules checkbox. Only the checkbox listener and the consent dialog's confirm set
     * it, and login goes ahead only while it is true.
     */
    private boolean ruleState = false;
    private TextView phoneLogin;
    private TextView numLogin;
    private TextView ge;
    /**
     * Activity handed to loadData; the one-key login and the consent dialog use it.
     */
    private Activity mactivity;

    /**
     * Static, so the 500 ms debounce on the drop-down arrow is shared by every instance of this
     * fragment in the process.
     */
    private static long lastPopupClickTime;
    private String userName4SP;
    private String password4SP;
    /**
     * Read from preferences with a default of 1, or taken from the account picked in the popup.
     * doLogin calls guestLogin when it is 1 and accountLogin otherwise.
     */
    private int loginType;

    private View.OnClickListener lostOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An empty account goes straight to customer contact, since there is nothing to look
            // up.
            final String account = accountEditView.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                activityRoute(MkContactServerActivity.class);
                return;
            }
            // 账号绑定了手机号：短信验证码找回密码；没有绑定（或查询失败）：联系客服
            MKUsersManager.searchAccount(account, new MKCallback.IMKSearchAccountCallback() {
                @Override
                public void searchSuccess(String phone) {
                    // A success with no phone is handled the same way as a failure, so the user
                    // lands on the contact screen.
                    if (TextUtils.isEmpty(phone)) {
                        managerFail("");
                        return;
                    }
                    // The lost-password screen receives both the bound phone and the typed account
                    // under these keys.
                    Bundle bundle = new Bundle();
                    bundle.putString("lost_pwd_phone", phone);
                    bundle.putString("lost_pwd_account", account);
                    activityRoute(MkLostPwd2Activity.class, bundle);
                }

                @Override
                public void managerFail(String msg) {
                    activityRoute(MkContactServerActivity.class);
                }
            });
        }
    };

    private CompoundButton.OnCheckedChangeListener ruleOnClickListener = new CompoundButton.OnCheckedChangeListener() {


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ruleState = isChecked;
        }
    };

    private View.OnClickListener ruleTextViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            activityRoute(MkPrivacyInfoActivity.class);
        }
    };

    private View.OnClickListener numLoginOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OneKeyLoginHelper.getInstance().startOneKeyLogin(mactivity);

        }
    };
    private View.OnClickListener phoneLoginOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openLoginSelectActivity(1);
            // After the selector opens with login_select 1, a "smsLoginPage" event is reported to
            // the SDK's event callback.
            MkSDK.getInstance().getSdkEventCallback().Success("smsLoginPage");

        }
    };
    private View.OnClickListener checkTextViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // performClick toggles the checkbox, so tapping the text fires ruleOnClickListener
            // just as tapping the box does.
            ruleCheckBox.performClick();
        }

    };

    private CompoundButton.OnCheckedChangeListener eyeOnClickListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the password as plain text; unchecked masks it again.
            if (isChecked) {
                pwdEditView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                pwdEditView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    };

    private View.OnClickListener registerOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            activityRoute(MkRegisterActivity.class);
        }
    };

    private View.OnClickListener loginOnClickListener = new View.OnClickListener() {


        @Override
        public void onClick(final View v) {
            String accountString = accountEditView.getText().toString().trim();
            String pwdString = pwdEditView.getText().toString().trim();
            // Without consent, a dialog offers "同意并登录" (agree and log in). Confirming sets
            // ruleState, ticks the box and calls this listener again with the same view, which
            // re-reads the fields and now passes this check. Cancel leaves everything as it was.
            if (!ruleState) {
                NewTipDialog dialog = new NewTipDialog(mactivity, false, false, false, new NewTipDialog.ICommonTipDialogCallback() {
                    @Override
                    public void onConfirm() {
                        ruleState = true;
                        ruleCheckBox.setChecked(ruleState);
                        loginOnClickListener.onClick(v);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setButtonText("同意并登录");
                dialog.show();
                return;
            }
            // An empty account or password, after trimming, only shows a tip. The account is
            // checked first, so when both are empty only the account message appears.
            if (TextUtils.isEmpty(accountString)) {
                MkUtil.showTip(getHoldingActivity(), "账号不能为空！");
                return;
            }
            if (TextUtils.isEmpty(pwdString)) {
                MkUtil.showTip(getHoldingActivity(), "密码不能为空！");
                return;
            }

            doLogin(getHoldingActivity(), accountString, pwdString);
        }
    };

    @Override
    public String getLayoutName() {
        return "mk_p_login_account_layout";
    }

    @Override
    public void initView(View rootView) {

        lostTextView = this.findView4RootView2("mk_login_lost_tv");
        accountEditView = this.findView4RootView2("mk_login_account_et");
        pwdEditView = this.findView4RootView2("mk_pwd_edit");
        phoneLogin = this.findView4RootView2("mk_phone_login");
        numLogin = this.findView4RootView2("mk_phone_numlogin");
        ge = this.findView4RootView2("mk_phone_ge1");
        eyeCheckBox = this.findView4RootView2("mk_login_ac_eye_chk");
        registerLinearLayout = this.findView4RootView2("mk_login_register_ly");
        loginLinearLayout = this.findView4RootView2("mk_login_now_ly");
        arrowLinearLayout = this.findView4RootView2("mk_login_popwin_arrow_ly");
        accountLinearLayout = this.findView4RootView2("mk_login_account_ly");
        arrowImageView = this.findView4RootView2("mk_login_popwin_arrow_im");
        ruleCheckBox = this.findView4RootView2("mk_login_state_im");
        ruleView = this.findView4RootView2("mk_login_rule_tv");
        checkView = this.findView4RootView2("mk_login_check_tv");
    }

    @Override
    public void setViewStyle() {

        lostTextView.setOnClickListener(lostOnClickListener);
        registerLinearLayout.setOnClickListener(registerOnClickListener);
        loginLinearLayout.setOnClickListener(loginOnClickListener);
        eyeCheckBox.setOnCheckedChangeListener(eyeOnClickListener);
        arrowLinearLayout.setOnClickListener(popwinOnClickListener);
        ruleCheckBox.setOnCheckedChangeListener(ruleOnClickListener);
        ruleView.setOnClickListener(ruleTextViewOnClickListener);
        checkView.setOnClickListener(checkTextViewOnClickListener);
        phoneLogin.setOnClickListener(phoneLoginOnClickListener);
        //一键登陆是否显示
        if (!OneKeyLoginHelper.getInstance().getInitState()) {
            numLogin.setVisibility(View.GONE);
            ge.setVisibility(View.GONE);
        } else {
            numLogin.setOnClickListener(numLoginOnClickListener);
        }
        // Runs after the checkbox listener is attached, so the box and ruleState start out in
        // step.
        ruleCheckBox.setChecked(ruleState);
    }

    @Override
    public void loadData(Activity mactivity) {
        this.mactivity = mactivity;
        // Read with defaults of an empty string for username and password and 1 for loginType.
        userName4SP = (String) MKSharedPreferencesUtils.getParam(mactivity, "username", "");
        password4SP = (String) MKSharedPreferencesUtils.getParam(mactivity, "password", "");
        loginType = (Integer) MKSharedPreferencesUtils.getParam(mactivity, "loginType", 1);
        Log.d("loginAccount", userName4SP + "1");
        if (!userName4SP.isEmpty()) {
            accountEditView.setText(userName4SP);
        }
        // A saved password fills the field from preferences and masks it. With none, the first
        // stored local account is used instead, which can replace the username just set from
        // preferences.
        if (!password4SP.isEmpty()) {
            pwdEditView.setText(password4SP);
            pwdEditView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            showAccountInfoLogin(mactivity);
        }
    }

    private void openLoginSelectActivity(int login_select) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("login_select", login_select);
        activityRoute(MkLoginSelectActivity.class, mBundle);
    }

    // 填入本地保存的第一个账号，没有则隐藏下拉箭头
    private void showAccountInfoLogin(Activity mcontext) {
        // Only the first stored account is filled in. An empty list hides the drop-down arrow,
        // since there is nothing to choose.
        ArrayList<MkSdkLocalAccountInfo> accounts = MkSdkJob.getInstance().getMkLocalAccountInfo(mcontext);
        if (accounts.size() <= 0) {
            arrowLinearLayout.setVisibility(View.GONE);
        } else {
            MkSdkLocalAccountInfo local = accounts.get(0);
            accountEditView.setText(local.getAccount());
            pwdEditView.setText(local.getPassword());
            pwdEditView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private View.OnClickListener popwinOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Debounces the arrow: a tap counts only if more than 500 ms have passed since the
            // last accepted one. For example, with one accepted at 1000, a tap at 1400 is ignored
            // and one at 1600 opens the popup.
            if (System.currentTimeMillis() - lastPopupClickTime > 500) {
                lastPopupClickTime = System.currentTimeMillis();
                showAccountPopView(getHoldingActivity(), accountLinearLayout);
            }


        }
    };

    /**
     * Shows the stored-account popup below currentView at its width, with the arrow swapped to its
     * open image until dismiss restores it. Choosing an account fills account, password and
     * loginType, so the next login uses that account's type. When the popup reports a changed
     * list, an empty list hides the arrow; otherwise a new popup is built from that list and shown
     * in the same place.
     */
    private void showAccountPopView(final Activity activity, final View currentView) {
        arrowImageView.setBackground(getResApkDrawable("mk_p_account_popwin_arrow2"));
        accountLinearLayout.setBackground(getResApkDrawable("mk_p_edit_color"));
        final MkAccountPopupView popupView = new MkAccountPopupView();
        popupView.setContentWidth(currentView.getWidth());
        popupView.setUpViewItemOnClickListener(new MkAccountPopupView.IAccountPopUpViewItemOnClickListener() {
            @Override
            public void onItemClick(MkSdkLocalAccountInfo localAccount) {
                accountEditView.setText(localAccount.getAccount());
                pwdEditView.setText(localAccount.getPassword());
                loginType = localAccount.getLoginType();
            }
        });
        popupView.setAccountPopUpViewDismissListener(new MkAccountPopupView.IAccountPopUpViewDismissListener() {

            @Override
            public void onPopUpViewDismiss() {
                arrowImageView.setBackground(getResApkDrawable("mk_p_account_popwin_arrow1"));
                accountLinearLayout.setBackground(getResApkDrawable("mk_p_edit_color"));
            }
        });
        popupView.setAccountPopUpViewReshowListener(new MkAccountPopupView.IAccountPopUpViewReshowListener() {
            @Override
            public void onReshowView(ArrayList<MkSdkLocalAccountInfo> mks) {
                if (mks.size() <= 0) {
                    arrowLinearLayout.setVisibility(View.GONE);
                } else {
                    accountLinearLayout.setBackground(getResApkDrawable("mk_p_edit_color"));
                    popupView.makePopupWindow(activity, mks).showAsDropDown(currentView, 0, 0);
                }
            }
        });
        popupView.makePopupWindow(activity, MkSdkJob.getInstance().getMkLocalAccountInfo(activity))
                .showAsDropDown(currentView, 0, 0);
    }

    /**
     * Shows the loading view and picks the call by loginType: 1, the preference default, goes to
     * guestLogin, and any other value goes to accountLogin. Both callbacks only dismiss the
     * loading view, whatever the code, so this fragment does nothing else with the result.
     */
    private void doLogin(Activity mcontext, String account, String pwd) {
        showLoading();
        if (loginType != 1) {
            MkSdkJob.getInstance().accountLogin(mcontext, account, pwd,
                    new IMkRequestCallback() {
                        @Override
                        public void onRequestCallback(int code, String msg, Map<String, Object> map) {
                            dismissLoading();
                        }
                    });
        } else {
            MkSdkJob.getInstance().guestLogin(mcontext, account, pwd,
                    new IMkRequestCallback() {
                        @Override
                        public void onRequestCallback(int code, String msg, Map<String, Object> map) {
                            dismissLoading();
                        }
                    });
        }
    }

}
