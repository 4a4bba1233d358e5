/*
 * Central entry object that the game drives. It keeps the game Activity, the sub-package id, the
 * logged-in user and the game's callbacks, and passes each call on to a helper singleton such as
 * MkSdkJob, SdkInitHandler, OneKeyLoginHelper, SdkPayment or MKUsersManager. init or onCreate must
 * run first, because request models read the stored Activity when they are built. Internal code
 * reports login and logout through the wrappers returned by the getters; these add heartbeat and
 * float-view handling before reaching the game's own callbacks. Pay results go straight to the
 * callback stored by the latest pay call.
 */
package com.mk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mk.sdk.common.MkConstant;
import com.mk.sdk.inf.IMkRequestCallback;
import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.manager.api.MKUsersManager;
import com.mk.sdk.models.biz.output.MKOrder;
import com.mk.sdk.models.biz.output.MKUser;
import com.mk.sdk.ui.activity.users.MKWebCenterActivity;
import com.mk.sdk.ui.activity.users.MkUserCenterActivity;
import com.mk.sdk.ui.views.GameSDKFloatView;
import com.mk.sdk.ui.views.LoadingProgressDialog;
import com.mk.sdk.utils.MKSharedPreferencesUtils;
import com.mk.sdk.utils.SdkInitHandler;
import com.mk.sdk.utils.SdkPayment;
import com.mk.sdk.utils.SdkPermissionHandler;
import com.mk.sdk.utils.UsLocalSaveHelper;
import com.mk.sdk.utils.biz.MKBizUtils;
import com.mk.sdk.utils.onekey.OneKeyLoginHelper;

import java.util.Map;

/**
 * SDK 入口: 持有游戏 Activity、渠道参数、当前用户和 CP 的回调;
 * init / login / logout / pay / 用户中心 / 角色上报 由游戏 (FusionSDK 渠道) 调用.
 */
public class MkSDK {

    /**
     * Created lazily by getInstance; this one shared object holds all SDK state.
     */
    private static MkSDK instance;

    /**
     * Set by onCreate and read by getContext, getSubGameId and MKBaseRequest whenever a request is
     * built, so it is null until onCreate or init runs.
     */
    private Activity context;
    /**
     * Stays "0" until setSpkgId changes it; every request sends it as its spkgId field.
     */
    private String spkgId = "0";
    /**
     * Held for the game to read; this class changes it only through setCurrentUser.
     */
    private MKUser currentUser;

    /**
     * The game's own callbacks; each may be null, and the wrappers check for that before calling
     * them.
     */
    private IMKSDKLoginCallback sdkLoginCallback;
    private IMKSDKLogoutCallback sdkLogoutCallback;
    /**
     * Replaced on every pay call, so only the latest purchase's callback can be reached.
     */
    private IMKSDKPayResultCallback sdkPayResultCallback;

    /**
     * Passed through init to SdkInitHandler, which decides which of the two methods runs.
     */
    public interface IMKSDKInitCallback {
        void initSuccess();

        void initFail(String msg);
    }

    public interface IMKSDKLoginCallback {
        void loginSuccess(MKUser user);

        void loginFail(String msg);
    }

    public interface IMKSDKLogoutCallback {
        void logout();
    }

    /**
     * This class only hands out the no-op emptyEventCallback of this type.
     */
    public interface IMKSDKEventCallback {
        void Success(String event);

        void Fail(String event);
    }

    /**
     * Returned by getSDKPayResultCallback so the payment flow can report the outcome.
     */
    public interface IMKSDKPayResultCallback {
        void onPaySuccess();

        void onPayFailed();
    }

    // 登录成功: 先开始在线心跳, 再通知 CP
    private final IMKSDKLoginCallback loginCallbackWrapper = new IMKSDKLoginCallback() {
        @Override
        public void loginSuccess(MKUser user) {
            // Every login path that reports through getSdkLoginCallback starts the heartbeat here,
            // before the game's callback runs.
            MkSdkJob.getInstance().reportHeatTracking(context);
            if (sdkLoginCallback != null) {
                sdkLoginCallback.loginSuccess(user);
            }
        }

        @Override
        public void loginFail(String msg) {
            if (sdkLoginCallback != null) {
                sdkLoginCallback.loginFail(msg);
            }
        }
    };

    // 登出: 去掉悬浮窗 (当前用户已清空, 心跳随之停止), 再通知 CP
    private final IMKSDKLogoutCallback logoutCallbackWrapper = new IMKSDKLogoutCallback() {
        @Override
        public void logout() {
            // The float view is removed before the game's logout callback is called.
            GameSDKFloatView.getInstance().destroyFloatView();
            if (sdkLogoutCallback != null) {
                sdkLogoutCallback.logout();
            }
        }
    };

    private final IMKSDKEventCallback emptyEventCallback = new IMKSDKEventCallback() {
        @Override
        public void Success(String event) {
            // CP 没有设置事件回调
        }

        @Override
        public void Fail(String event) {
            // CP 没有设置事件回调
        }
    };

    /**
     * Not synchronized; the first caller creates the single instance.
     */
    public static MkSDK getInstance() {
        if (instance == null) {
            instance = new MkSDK();
        }
        return instance;
    }

    /**
     * 记住游戏 Activity
     */
    public void onCreate(Activity activity) {
        this.context = activity;
        // UsLocalSaveHelper also receives the Activity and keeps its own reference to it.
        UsLocalSaveHelper.getInstance().setGameActivity(activity);
    }

    public Activity getContext() {
        return context;
    }

    /**
     * manifest meta-data "mk_sub_game_id", 没有时为 "0"
     */
    public String getSubGameId() {
        // The value is read from the APK on every call and never cached; MKBaseRequest calls this
        // once per request.
        String subGameId = MKBizUtils.getChannelFromApk(context, "mk_sub_game_id");
        return subGameId.isEmpty() ? "0" : subGameId;
    }

    public String getSpkgId() {
        return spkgId;
    }

    public void setSpkgId(String spkgId) {
        this.spkgId = spkgId;
    }

    public MKUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Passing null clears the user, and getCurrentUser then returns null.
     */
    public void setCurrentUser(MKUser currentUser) {
        this.currentUser = currentUser;
    }

    public void setSdkLoginCallback(IMKSDKLoginCallback callback) {
        this.sdkLoginCallback = callback;
    }

    public void setSdkLogoutCallback(IMKSDKLogoutCallback callback) {
        this.sdkLogoutCallback = callback;
    }

    /**
     * Returns the wrapper, not the game's callback, so internal login reports always pass through
     * loginCallbackWrapper.
     */
    public IMKSDKLoginCallback getSdkLoginCallback() {
        return loginCallbackWrapper;
    }

    public IMKSDKLogoutCallback getSdkLogoutCallback() {
        return logoutCallbackWrapper;
    }

    /**
     * Always returns the no-op callback, so events reported through it are dropped.
     */
    public IMKSDKEventCallback getSdkEventCallback() {
        return emptyEventCallback;
    }

    /**
     * Null until the first pay call.
     */
    public IMKSDKPayResultCallback getSDKPayResultCallback() {
        return sdkPayResultCallback;
    }

    /**
     * 初始化: 存储权限、本地账号库、设备标识, 然后请求服务器 init
     */
    public void init(final Activity activity, final IMKSDKInitCallback initCallback) {
        // onCreate runs first so the Activity is stored before the dialog and the init request
        // need it.
        onCreate(activity);
        LoadingProgressDialog.getInstance().showProgressDialog(activity, "初始化中...");
        MkSdkJob.getInstance().doInit(activity, new IMkRequestCallback() {
            @Override
            public void onRequestCallback(int state, String msg, Map<String, Object> data) {
                // Runs whatever state and msg doInit reports, so SdkInitHandler takes over after
                // both success and failure; initCallback is reached only through it.
                SdkInitHandler.getInstance().sdkInit(activity, initCallback);
            }
        });
    }

    /**
     * 登录: 有保存的会话时自动登录, 失败或没有会话时打开一键登录 (未开启则为登录页)
     */
    public void login(final Activity activity) {
        // Both conditions must hold: the flag alone is not enough, because the auto-login request
        // sends the saved token as its common token field.
        boolean isAutoLogin = (Boolean) MKSharedPreferencesUtils.getParam(activity, "isAutoLogin", false);
        String token = (String) MKSharedPreferencesUtils.getParam(activity, "token", "");
        if (isAutoLogin && !TextUtils.isEmpty(token)) {
            MkSdkJob.getInstance().autoLogin(activity, new IMkRequestCallback() {
                @Override
                public void onRequestCallback(int state, String msg, Map<String, Object> data) {
                    // Any non-zero state falls back to one-key login; on state 0 nothing more
                    // happens here.
                    if (state != 0) {
                        OneKeyLoginHelper.getInstance().startOneKeyLogin(activity);
                    }
                }
            });
        } else {
            OneKeyLoginHelper.getInstance().startOneKeyLogin(activity);
        }
    }

    public void logout() {
        MkSdkJob.getInstance().logout();
    }

    public void pay(Activity activity, MKOrder order, IMKSDKPayResultCallback payResultCallback) {
        // Stored before the payment starts so the payment flow can fetch it through
        // getSDKPayResultCallback; a second pay overwrites it.
        this.sdkPayResultCallback = payResultCallback;
        SdkPayment.getInstance().pay(activity, order);
    }

    /**
     * 用户中心 (原生页面)
     */
    public void mkCenter(Activity activity) {
        activity.startActivity(new Intent(activity, MkUserCenterActivity.class));
    }

    /**
     * 网页用户中心 (服务器 floatWin 页面)
     */
    public void mkWebCenter(Activity activity) {
        String token = (String) MKSharedPreferencesUtils.getParam(activity, "token", "");
        Intent intent = new Intent(activity, MKWebCenterActivity.class);
        // For example, with saved token abc the extra becomes
        // MKSERVER_URL/MK_WEB_CENTER?token=abc, and with no saved token it ends in "?token=".
        intent.putExtra("orderString", MkConstant.MKSERVER_URL + "/" + MkConstant.MK_WEB_CENTER + "?token=" + token);
        activity.startActivity(intent);
    }

    /**
     * 服务器返回 3002 (登录过期) 后登出
     */
    public void mkLogout(Context context) {
        // Takes the same path as logout.
        MkSdkJob.getInstance().logout();
    }

    public void reportRole(String event, String roleJson) {
        // The result only reaches the log; the game gets no callback.
        MKUsersManager.reportRole(event, roleJson);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The game passes its Activity's permission result here, and SdkPermissionHandler handles
        // it.
        SdkPermissionHandler.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
