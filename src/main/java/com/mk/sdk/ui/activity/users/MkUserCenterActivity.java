/*
 * Shows the user's account center: a close button, a version label and rows for phone binding,
 * password, real-name check, logout, customer contact and group join, each sent to another screen
 * or action by its own click listener. Views are looked up by resource name in initView, loadData
 * fills itemResourceMap, and setViewStyle attaches the listeners and the version text. onResume
 * reads the locally saved user response and real-name state each time the screen becomes visible.
 * It greys out rows that are already done and picks the password row's wording. setDisClickable
 * relies on itemResourceMap being filled first, since it picks the greyed icon by key.
 */
package com.mk.sdk.ui.activity.users;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.models.respone.MKUsersResponse;
import com.mk.sdk.ui.activity.MkBaseActivity2;
import com.mk.sdk.ui.views.MkCusFntTextView;
import com.mk.sdk.utils.MkLog;
import com.mk.sdk.utils.MkUtil;
import com.mk.sdk.utils.RealNameDialog;
import com.mk.sdk.utils.UsLocalSaveHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MkUserCenterActivity extends MkBaseActivity2 {

    private ImageView closeImageView;
    private LinearLayout bindLayout;
    private LinearLayout pwdLayout;
    private LinearLayout realLayout;
    private LinearLayout logoutLayout;
    private MkCusFntTextView versionTextView;
    private LinearLayout contactLayout;
    private LinearLayout joinLayout;
    private MkCusFntTextView pwdMsgTextView;
    /**
     * Set to true in onResume when the saved response reports a password; decides whether the
     * password row opens the modify screen or the set screen. Starts false, so the set screen is
     * the default.
     */
    private boolean isHavePwd = false;

    private MkCusFntTextView bindTextView;
    private MkCusFntTextView realNameTextView;
    private ImageView bindImageView;
    private ImageView realNameImageView;
    /**
     * Maps the row keys passed to setDisClickable ("bind", "realName") to the resource names of
     * their greyed-out icons; filled in loadData.
     */
    private Map<String, String> itemResourceMap = new HashMap<String, String>();

    private View.OnClickListener closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishActivity();
        }
    };

    private View.OnClickListener bindOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activityRoute(MKBindPhoneActivity.class);
        }
    };

    private View.OnClickListener realNameOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showRealNameDialog(mActivity);
        }
    };

    private View.OnClickListener pwdOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isHavePwd) {
                activityRoute(MkModifyPwdActivity.class);
            } else {
                activityRoute(MkSetPwdActivity.class);
            }
        }
    };

    private View.OnClickListener logoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MkSdkJob.getInstance().logout();
            finishActivity();
        }
    };

    private View.OnClickListener contactOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activityRoute(MkContactServerActivity.class);
        }
    };

    private View.OnClickListener joinOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MkUtil.joinQQGroup(mActivity);
        }
    };

    @Override
    public String getLayoutName() {
        return "mk_p_user_center_layout";
    }

    @Override
    public void initView(View rootView) {
        closeImageView = this.findView4RootView2("mk_close_iv");
        bindLayout = this.findView4RootView2("mk_user_bind_ly");
        pwdLayout = this.findView4RootView2("mk_user_pwd_ly");
        realLayout = this.findView4RootView2("mk_user_real_name_ly");
        logoutLayout = this.findView4RootView2("mk_user_logout_ly");
        versionTextView = this.findView4RootView2("mk_user_version_tv");
        contactLayout = this.findView4RootView2("mk_user_contact_ly");
        joinLayout = this.findView4RootView2("mk_user_join_ly");
        pwdMsgTextView = this.findView4RootView2("mk_user_pwd_tv");
        bindTextView = this.findView4RootView2("mk_user_bind_tv");
        realNameTextView = this.findView4RootView2("mk_user_real_name_tv");
        realNameImageView = this.findView4RootView2("mk_user_real_name_iv");
        bindImageView = this.findView4RootView2("mk_user_bind_iv");
    }

    @Override
    public void loadData() {
        itemResourceMap.put("bind", "mk_p_bind_phone_2_im");
        itemResourceMap.put("realName", "mk_p_real_name_2_im");
    }

    @Override
    public void setViewStyle() {
        try {
            // The text is "版本号：V" plus the host app's version name, e.g. 1.2.0 gives "版本号：V1.2.0".
            // Any exception in this block is only logged, and the statements after the failing one
            // do not run, so later listeners stay unattached.
            String sdkVersion = String.format("版本号：V%s", MkUtil.getAppVersionName(mActivity));
            versionTextView.setText(sdkVersion);
            closeImageView.setOnClickListener(closeOnClickListener);
            bindLayout.setOnClickListener(bindOnClickListener);
            pwdLayout.setOnClickListener(pwdOnClickListener);
            realLayout.setOnClickListener(realNameOnClickListener);
            logoutLayout.setOnClickListener(logoutOnClickListener);
            contactLayout.setOnClickListener(contactOnClickListener);
            joinLayout.setOnClickListener(joinOnClickListener);
        } catch (Exception ex) {
            MkLog.d(ex.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the bind, password or real-name screens
        // refreshes the rows from the locally saved user data.
        MKUsersResponse usersResponse = UsLocalSaveHelper.getInstance().getUsersResponse();
        String phoneNumber = usersResponse.getPhoneNumber();
        boolean realNameState = UsLocalSaveHelper.getInstance().isRealNameState();
        // A non-empty phone number means the account is already bound, so the bind row is greyed
        // out and made unclickable.
        if (!TextUtils.isEmpty(phoneNumber)) {
            setDisClickable("bind", bindLayout, bindTextView, bindImageView);
        }
        if (realNameState) {
            setDisClickable("realName", realLayout, realNameTextView, realNameImageView);
        }
        // A pwd_null of 1 means there is no password yet, and the row reads "立即设置" (set now). Any
        // other value counts as having a password and reads "修改密码" (change password).
        if (usersResponse.getPwd_null() == 1) {
            pwdMsgTextView.setText("立即设置");
        } else {
            isHavePwd = true;
            pwdMsgTextView.setText("修改密码");
        }
    }

    /**
     * Greys out a finished row. It disables clicks on the layout and swaps the background and text
     * colour for the disabled look. It then replaces the icon with the bitmap decoded from the
     * activity's resources, using the ID resolved from the name itemResourceMap holds for resKey.
     */
    private void setDisClickable(String resKey, LinearLayout currentLayout, MkCusFntTextView currentTextView, ImageView currentImageView) {
        currentLayout.setClickable(false);
        currentLayout.setBackground(this.getResApkDrawable("mk_p_btn_u_center_bg_d"));
        currentTextView.setTextColor(this.getResApkColor("mk_user_p_disable_click"));
        Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), this.getResApkDrawableID(itemResourceMap.get(resKey)));
        currentImageView.setImageBitmap(bitmap);
    }

    /**
     * Opens the real-name dialog. On success it shows the returned message and greys out the
     * real-name row at once, without waiting for the next onResume. Cancel does nothing, and any
     * exception while building or showing the dialog is only printed.
     */
    private void showRealNameDialog(final Activity activity) {
        try {
            RealNameDialog realNameDialog = new RealNameDialog(activity, new RealNameDialog.IRealNameDialogOnClickListener() {

                @Override
                public void onSuccess(String msg, JSONObject json) {
                    MkUtil.showTip(activity, msg);
                    setDisClickable("realName", realLayout, realNameTextView, realNameImageView);
                }

                @Override
                public void onCancel() {
                }
            });
            realNameDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
