/*
 * Lets an account without a password set its first one. The layout is resolved by name, and the
 * close and submit listeners are attached in setViewStyle. A non-empty input goes to
 * MKUsersManager.setPassword, with a loading dialog shown until either callback returns. On
 * success the page clears pwd_null on the shared login data and closes. On failure it shows the
 * error and stays open.
 */
package com.mk.sdk.ui.activity.users;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mk.sdk.manager.api.MKUsersManager;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.ui.activity.MkBaseActivity2;
import com.mk.sdk.ui.views.MkCusFntEditView;
import com.mk.sdk.utils.MkUtil;
import com.mk.sdk.utils.UsLocalSaveHelper;
import com.mk.sdk.utils.ui.MKUIUtils;

/**
 * 设置密码：还没有密码的账号（pwd_null = 1，例如验证码或一键登录注册的账号）第一次设置密码。
 */
public class MkSetPwdActivity extends MkBaseActivity2 {

    private ImageView closeImageView;
    private MkCusFntEditView pwdEditView;
    private LinearLayout setPwdLayout;

    @Override
    public String getLayoutName() {
        return "mk_p_set_pwd_layout";
    }

    @Override
    public void initView(View rootView) {
        closeImageView = findView4RootView2("mk_close_iv");
        pwdEditView = findView4RootView2("mk_set_pwd_et");
        setPwdLayout = findView4RootView2("mk_set_pwd_action_ly");
    }

    @Override
    public void setViewStyle() {
        closeImageView.setOnClickListener(closeOnClickListener);
        setPwdLayout.setOnClickListener(setPwdOnClickListener);
    }

    /**
     * Nothing to fetch; the page only reacts to clicks.
     */
    @Override
    public void loadData() {

    }

    /**
     * Field initialisers run when the object is constructed, before onCreate, so both listeners
     * exist when setViewStyle attaches them.
     */
    private View.OnClickListener closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishActivity();
        }
    };

    private View.OnClickListener setPwdOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimmed, so input made only of spaces counts as empty, and spaces at either end are
            // not part of the password that is sent.
            String pwd = pwdEditView.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                MkUtil.showTip(mActivity, "密码不能为空！");
                return;
            }
            setPassword(pwd);
        }
    };

    private void setPassword(String pwd) {
        showLoading();
        MKUsersManager.setPassword(pwd, new MKCallback.IMKResetPasswordCallback() {
            @Override
            public void resetSuccess(String msg) {
                dismissLoading();
                // Falls back to a fixed text when the server message is empty or null.
                MKUIUtils.showToast(mActivity, TextUtils.isEmpty(msg) ? "密码设置成功" : msg);
                //用户中心回到前台时显示“修改密码”
                UsLocalSaveHelper.getInstance().getUsersResponse().setPwd_null(0);
                // Closes only on success; managerFail leaves the page open so the user can try
                // again.
                finishActivity();
            }

            @Override
            public void managerFail(String error) {
                dismissLoading();
                MkUtil.showTip(mActivity, error);
            }
        });
    }
}
