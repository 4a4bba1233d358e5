/*
 * Runs the SDK account lifecycle: startup, guest, account, phone and one-key registration and
 * login, and the dialog chain that runs after each server reply. Startup asks for storage
 * permission, opens the local account database and records the device OAID. Login and registration
 * go through MKUsersManager and then pass through callbacks in this order: anti-addiction tip,
 * loginLogic or registerLogic, auth routing, optional real-name dialog, onLoginSuccess, saving the
 * account, and finally loginSuccessCallback to the game. State is shared through singletons: the
 * MkSDK current user and listeners, UsLocalSaveHelper, shared-preference keys such as "username",
 * "password", "loginType", "token" and "isAutoLogin", and the local account DB. When a dialog's
 * cancel handler is empty, the flow stops at that dialog and no further callback fires.
 */
package com.mk.sdk.job;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bun.miitmdid.core.JLibrary;
import com.mk.sdk.MkSDK;
import com.mk.sdk.common.BangshuTip;
import com.mk.sdk.db.MkSdkDBHelper;
import com.mk.sdk.entity.MkSdkLocalAccountInfo;
import com.mk.sdk.inf.IMkRequestCallback;
import com.mk.sdk.manager.api.MKUsersManager;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.models.biz.output.MKUser;
import com.mk.sdk.models.respone.MKUsersResponse;
import com.mk.sdk.ui.views.AutoTipDialog;
import com.mk.sdk.ui.views.CommonTipDialog;
import com.mk.sdk.ui.views.CommonWebDialog;
import com.mk.sdk.ui.views.GameSDKFloatView;
import com.mk.sdk.ui.views.LoadingProgressDialog;
import com.mk.sdk.utils.HeatTrackingUtil;
import com.mk.sdk.utils.MKSharedPreferencesUtils;
import com.mk.sdk.utils.MiitHelper;
import com.mk.sdk.utils.MkLog;
import com.mk.sdk.utils.MkUtil;
import com.mk.sdk.utils.RealNameDialog;
import com.mk.sdk.utils.RegisterInfoHotDialog;
import com.mk.sdk.utils.SdkPermissionHandler;
import com.mk.sdk.utils.UsLocalSaveHelper;
import com.mk.sdk.utils.biz.MKBizUtils;
import com.mk.sdk.utils.ui.MkActivityCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 该接口主要用于：
 * 1.SDK初始化
 * 2.SDK登录、登出
 * 3.SDK账号注册等
 */
public class MkSdkJob {

    /**
     * Single shared instance, created lazily by getInstance. There is no locking, so creation
     * relies on callers reaching it from one thread.
     */
    private static MkSdkJob instance;

    /**
     * Private, so every caller goes through getInstance and shares the one instance.
     */
    private MkSdkJob() {
    }

    public static MkSdkJob getInstance() {
        if(instance == null) {
            instance = new MkSdkJob();
        }
        return instance;
    }

    /**
     * SDK初始化
     * 主要用于初始化SDK相关的工具类，提前执行一些函数
     */
    public void doInit(final Activity activity, final IMkRequestCallback callback) {
        // On grant, the account DB is opened first and the OAID is fetched after it, and init is
        // reported only once the OAID step calls back. On refusal the app exits, and the caller's
        // callback never fires.
        final SdkPermissionHandler.IPermissionRequestCallback permissionCallback = new SdkPermissionHandler.IPermissionRequestCallback() {
            @Override
            public void onGranted() {
                // 初始化本地账号DB
                initAccountDB(activity);

                // 获取设备补充标识
                getDeviceOaid(activity, new IMkRequestCallback() {
                    // The OAID result is ignored. Init always reports state 0 with an empty
                    // message and null data, so the caller cannot tell whether an OAID was
                    // obtained.
                    @Override
                    public void onRequestCallback(int state, String msg, Map<String , Object> initData) {
                        // 无论成功失败, 都返回sdk初始化成功
                        callback.onRequestCallback(0, "", null);
                    }
                });
            }

            @Override
            public void onRefused() {
                // Without storage permission the SDK does not continue; it closes the app instead
                // of reporting a failure.
                MkUtil.exitApp(activity);
            }
        };

        // 申请存储权限
        SdkPermissionHandler.getInstance().handleStoragePermission(activity, permissionCallback, false);
    }

    /**
     * 根据本地缓存的状态，判断执行游客或者账号登录
     * @param activity 上下文,一般是登录Activity
     */
    public void accountOrGuestLogin(final Activity activity) {
        // 取出缓存的用户名和密码
        String userName = (String) MKSharedPreferencesUtils.getParam(activity, "username", "");
        // Cached values default to empty strings and loginType defaults to 1. On a fresh install,
        // this method therefore takes the guest branch with empty credentials.
        String password = (String) MKSharedPreferencesUtils.getParam(activity, "password", "");
        // The cast to int assumes "loginType" was stored as an Integer. The default of 1 is
        // returned when the key is absent.
        int type = (int) MKSharedPreferencesUtils.getParam(activity, "loginType", 1);

        // The dialog is shown before the request starts and is dismissed only from
        // requestCallback. Every path into userLogin must therefore report back, or the dialog
        // stays on screen.
        final LoadingProgressDialog progressDialog = new LoadingProgressDialog();
        progressDialog.showProgressDialog(activity, "登录中，请稍候······");

        // Success and failure both dismiss the dialog. Only a non-zero state clears the current
        // user and turns off "isAutoLogin", so a failed cached login is not retried automatically.
        IMkRequestCallback requestCallback = new IMkRequestCallback() {
            @Override
            public void onRequestCallback(int state, String msg, Map<String, Object> data) {
                progressDialog.disProgressDialog();
                if (state != 0) {
                    clearCurUserState();
                }
            }
        };

        // Both branches end in userLogin with channel 1, so the cached type only decides which
        // public entry point runs. The request sent is the same.
        if (type != 1) {
            MkSdkJob.getInstance().accountLogin(activity, userName, password, requestCallback);
        } else {
            MkSdkJob.getInstance().guestLogin(activity, userName, password, requestCallback);
        }
    }

    /**
     * 根据本地缓存的【游客账号】状态，判断执行游客注册或者【游客登录】
     * 不传账号密码(游客登录使用的是本地存储的游客账号)
     * 只适用于：游客登录
     * @param activity 上下文,一般是登录Activity
     */
    public void guestLogin(final Activity activity) {
        // Created up front but shown only in the zero- and one-account branches; with several
        // guest accounts it is never displayed.
        final LoadingProgressDialog progressDialog = new LoadingProgressDialog();
        // Guest accounts are the local DB rows whose loginType is 3, the channel guestRegister
        // uses.
        List<MkSdkLocalAccountInfo> infoList = getGuestAccountInfo(activity);
        int count = infoList.size();
        // Example: zero guest rows registers a new guest, one row logs in with it, and rows of
        // types [3, 3] only show a toast. In that last case no login is attempted and no callback
        // fires.
        if (count <= 0) {
            // 先注册游客账号
            progressDialog.showProgressDialog(activity, "游客注册中，请稍候....");
            // Registration logs the user in through registerLogic, so no separate login call
            // follows here.
            guestRegister(activity, new IMkRequestCallback() {
                @Override
                public void onRequestCallback(int state, String msg, Map<String, Object> data) {
                    progressDialog.disProgressDialog();
                }
            });
        } else if (count == 1) {
            // 本地只有一个游客账号，直接登录
            MkSdkLocalAccountInfo sdkInfo = infoList.get(0);
            String userName = sdkInfo.getAccount();
            String password = sdkInfo.getPassword();
            // Logs the stored guest username before logging in with it.
            MkLog.d("guestLogin " + userName);
            progressDialog.showProgressDialog(activity, "登录中，请稍候······");
            // Calls the four-argument overload, which sends the stored credentials on channel 1.
            guestLogin(activity, userName, password, new IMkRequestCallback() {
                @Override
                public void onRequestCallback(int state, String msg, Map<String, Object> data) {
                    progressDialog.disProgressDialog();
                }
            });

        } else {
            // 本地存在多个游客账号，提示选择对应的账号
            MkUtil.showTip(activity, "本地存在多个游客账号，请选择对应的账号！", Toast.LENGTH_LONG);
        }

    }

    /**
     * 游客账号注册
     * @param activity 上下文,一般是登录Activity
     * @param callback   接口回调
     */
    public void guestRegister(final Activity activity, final IMkRequestCallback callback) {
        // A guest is registered with an empty account, a random 6-character password from
        // MKBizUtils and channel 3. The server-issued username is saved later, in
        // saveUserInfoAndCallback, under loginType 3. This is why getGuestAccountInfo finds it
        // afterwards.
        userRegister(activity, "", MKBizUtils.getRandomString(6), "", "", 3, callback);
    }

    /**
     * 账号注册
     *
     * @param activity 上下文,一般是登录Activity
     * @param account    账号
     * @param password   密码
     * @param callback   接口回调
     */
    public void accountRegister(final Activity activity, final String account, final String password, final IMkRequestCallback callback) {
        // Account registration uses channel 1, with no phone number and no SMS code.
        userRegister(activity, account, password, "", "", 1, callback);
    }

    /**
     * 手机号注册
     *
     * @param activity 上下文,一般是登录Activity
     * @param phone      手机号
     * @param password   手机号密码
     * @param sms        短信验证码
     * @param callback   接口回调
     */
    public void phoneNumRegister(final Activity activity, final String phone, final String password, final String sms, final IMkRequestCallback callback) {
        // Phone registration uses channel 2 with an empty account name. Only the server-returned
        // username is stored later, because the account passed here is empty.
        userRegister(activity, "", password, phone, sms, 2, callback);
    }

    /**
     * 账号、手机号注册
     * 注册成功后默认帮用户账号登录
     * @param activity 上下文,一般是登录Activity
     * @param account    账号
     * @param password   密码
     * @param phone      手机号
     * @param sms        短信验证码
     * @param loginType  用户登录渠道
     * @param callback   接口回调
     */
    public void userRegister(final Activity activity, final String account, final String password, final String phone, final String sms, final int loginType, final IMkRequestCallback callback) {
        // On success the account is stored and the login cache is filled, then the tip chosen by
        // fcmStatus runs before registerLogic. On failure both the caller and the game's login
        // listener are told.
        MKUsersManager.registerUser(account, password, phone, sms, loginType, new MKCallback.IMKLoginCallback() {
            @Override
            public void loginSuccess(MKUsersResponse usersData) {
                // The code after this call is not inside the grant callback, so caching and the
                // tip flow go ahead whatever the permission outcome, unless a refusal exits the
                // app. The DB insert here uses the caller's account, so guest and phone
                // registrations, which pass an empty account, store nothing at this step.
                SdkPermissionHandler.getInstance().handleStoragePermission(activity, new SdkPermissionHandler.IPermissionRequestCallback() {
                    @Override
                    public void onGranted() {
                         // 初始化本地账号DB
                        initAccountDB(activity);

                        // 插入或者更新本地账号
                        insertOrUpdateDbAccountInfo(activity, account, password, usersData.getUserType());
                    }

                    @Override
                    public void onRefused() {
                        MkUtil.exitApp(activity);
                    }
                }, false);

                // 缓存登录信息
                MKUsersManager.saveLoginInfo(activity, account, password, usersData.getUserType());
                // fcmStatus 1 shows the server tipMessage, 3 shows the fixed addictedTip, and any
                // other value continues straight away. In the first two cases registerLogic runs
                // only after the user confirms.
                if (usersData.getFcmStatus() == 1) {
                    showBangshuTip(activity, usersData.getTipMessage(), usersData.getFcmStatus(), new IMkRequestCallback() {
                        @Override
                        public void onRequestCallback(int state, String msg, Map<String, Object> data) {
                            registerLogic(usersData, callback, password, activity, loginType);
                        }
                    });
                } else if (usersData.getFcmStatus() == 3) {
                    // The dialog shows only a confirm button, so onCancel is never the normal way
                    // out. Confirming is the only path that continues registration.
                    getBangShuTipDialog(activity, BangshuTip.addictedTip, new CommonTipDialog.ICommonTipDialogCallback() {
                        @Override
                        public void onConfirm() {
                            registerLogic(usersData, callback, password, activity, loginType);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                } else {
                    registerLogic(usersData, callback, password, activity, loginType);
                }

            }

            @Override
            public void managerFail(String msg) {
                // A null callback is allowed. The failure is still forwarded to the game's login
                // listener with the raw server message.
                if (callback != null) {
                    callback.onRequestCallback(1, "注册失败 " + msg, null);
                }
                MkSdkJob.getInstance().loginFailedCallback(msg);
            }
        });
    }

    /**
     * Reports success to the caller before any state is saved, so a caller that dismisses its
     * progress dialog does so right away. The original registration channel, 1, 2 or 3, is passed
     * on as loginType with isRegister true. loginLogic passes the server's userType instead.
     */
    private void registerLogic(MKUsersResponse usersData, IMkRequestCallback callback, String password, Activity activity, int loginType) {
        if (callback != null) {
            callback.onRequestCallback(0, "注册成功", null);
            // The "accountRegister" event fires only when a callback was supplied. Registrations
            // started without a callback send no event.
            MkSDK.getInstance().getSdkEventCallback().Success("accountRegister");
        }

        // 设置当前用户状态信息
        MkSdkJob.getInstance().setUserInfo(activity, usersData);

        // 保存本地登录状态
        UsLocalSaveHelper.getInstance().setUsersResponse(usersData);
        // 保存密码
        UsLocalSaveHelper.getInstance().setPassword(password);

        // 将登录成功的类型存储到本地
        UsLocalSaveHelper.getInstance().setLoginType(usersData.getUserType());

        // 用户 实名认证逻辑处理
        MkSdkJob.getInstance().userPhoneAuthLogic(activity, usersData, usersData.getUsername(), password, loginType, true);
    }

    /**
     * 游客登录
     * @param activity 上下文,一般是登录Activity
     * @param name       游客账号
     * @param password   游客密码
     * @param requestCallback   接口回调
     */
    public void guestLogin(final Activity activity, final String name, final String password, final IMkRequestCallback requestCallback) {
        // Guest login sends channel 1, the same as accountLogin. The server sees no difference
        // between the two.
        userLogin(activity, name, password, "", "", 1, requestCallback);
    }

    /**
     * 账号登录
     * @param activity 上下文,一般是登录Activity
     * @param account    账号
     * @param password   密码
     * @param requestCallback   接口回调
     */
    public void accountLogin(final Activity activity, final String account, final String password, final IMkRequestCallback requestCallback) {
        // Channel 1 carries account and password, with phone and SMS left empty.
        userLogin(activity, account, password, "", "", 1, requestCallback);
    }

    /**
     * 手机号登录
     * @param activity 上下文,一般是登录Activity
     * @param phone      手机号
     * @param sms        短信验证码
     * @param requestCallback   接口回调
     */
    public void phoneNumLogin(final Activity activity, final String phone, final String sms, final IMkRequestCallback requestCallback) {
        // Channel 4 sends only phone and SMS code, with empty account and password. The empty
        // password is what gets cached and passed on after success.
        userLogin(activity, "", "", phone, sms, 4, requestCallback);
    }

    /**
     * 登录接口调用
     * 游客:         参数1、2
     * 账号/手机号登录:  参数1、2   或者    参数3、4
     *
     * @param activity 上下文,一般是登录Activity
     * @param account    账号
     * @param password   密码
     * @param phone      手机号
     * @param sms        短信验证码
     * @param loginType  登录渠道使用类型
     */
    public void userLogin(final Activity activity, final String account, final String password, final String phone, final String sms, final int loginType, final IMkRequestCallback requestCallback) {
        // Delegates with an empty token. Only the one-key path supplies one.
        userLogin(activity, account, password, phone, sms, "", loginType, requestCallback);
    }

    /**
     * 一键登录接口调用
     * @param activity   上下文,一般是登录Activity
     * @param token      一键登录凭证
     * @param requestCallback   接口回调
     */
    public void oneKeyLogin(final Activity activity, final String token, final IMkRequestCallback requestCallback) {
        // Channel 7 sends only the one-key token, so the later saving steps receive empty username
        // and password arguments.
        userLogin(activity, "", "", "", "", token, 7, requestCallback);
    }

    /**
     * 登录接口调用
     * 游客:         参数1、2
     * 账号/手机号登录:  参数1、2   或者    参数3、4
     *
     * @param activity 上下文,一般是登录Activity
     * @param account    账号
     * @param password   密码
     * @param phone      手机号
     * @param sms        短信验证码
     * @param token      一键登录凭证
     * @param loginType  登录渠道使用类型
     */
    public void userLogin(final Activity activity, final String account, final String password, final String phone, final String sms, final String token, final int loginType, final IMkRequestCallback requestCallback) {
        // After a reply, the analytics event is chosen by channel: 1 gives "accountLogin", 4
        // "smsLogin" and 7 "autoLogin". Any other channel sends no event. The success event fires
        // as soon as onLoginSuccessShowBSTip returns, which can be before the user has confirmed a
        // tip dialog.
        MKUsersManager.login(account, password, phone, sms, token, loginType, new MKCallback.IMKLoginCallback() {
            @Override
            public void loginSuccess(MKUsersResponse usersData) {
                onLoginSuccessShowBSTip(activity, usersData, password, requestCallback);

                // The event name follows the request channel, not the userType the server returns.
                switch (loginType) {
                    case 1:
                        MkSDK.getInstance().getSdkEventCallback().Success("accountLogin");
                        break;
                    case 4:
                        MkSDK.getInstance().getSdkEventCallback().Success("smsLogin");
                        break;
                    case 7:
                        MkSDK.getInstance().getSdkEventCallback().Success("autoLogin");
                        break;
                }
            }

            @Override
            public void managerFail(String msg) {
                // The caller and the game listener are notified first; the analytics failure event
                // is sent after.
                onLoginRequestFailed(activity, msg, requestCallback);
                switch (loginType) {
                    case 1:
                        MkSDK.getInstance().getSdkEventCallback().Fail("accountLogin");
                        break;
                    case 4:
                        MkSDK.getInstance().getSdkEventCallback().Fail("smsLogin");
                        break;
                    case 7:
                        MkSDK.getInstance().getSdkEventCallback().Fail("autoLogin");
                        break;
                }

            }
        });
    }

    /**
     * A non-empty tipMessage is shown whatever fcmStatus is. Without one, only fcmStatus 3 shows
     * the fixed addictedTip. Example: an empty message with fcmStatus 1 goes straight to
     * loginLogic, unlike registration, where fcmStatus 1 always shows a tip.
     */
    private void onLoginSuccessShowBSTip(Activity activity, MKUsersResponse usersData, String password, IMkRequestCallback requestCallback) {
        // 防沉迷，版署提示
        if (!TextUtils.isEmpty(usersData.getTipMessage())) {
            showBangshuTip(activity, usersData.getTipMessage(), usersData.getFcmStatus(), new IMkRequestCallback() {
                @Override
                public void onRequestCallback(int state, String msg, Map<String, Object> data) {
                    loginLogic(activity, usersData, password, requestCallback);
                }
            });
        } else {
            // 防沉迷，版署提示
            if (usersData.getFcmStatus() == 3) {
                MkSdkJob.getInstance().getBangShuTipDialog(activity, BangshuTip.addictedTip, new CommonTipDialog.ICommonTipDialogCallback() {
                    @Override
                    public void onConfirm() {
                        loginLogic(activity, usersData, password, requestCallback);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            } else {
                loginLogic(activity, usersData, password, requestCallback);
            }
        }
    }

    /**
     * Confirms success to the caller first, then builds the current user, stores the response,
     * password and type, and moves on to auth routing with isRegister false.
     */
    private void loginLogic(Activity activity, MKUsersResponse usersData, String password, IMkRequestCallback requestCallback) {
        if (requestCallback != null) {
            requestCallback.onRequestCallback(0, "登录成功", null);
        }

        // The type stored and passed on comes from the server's userType, not from the channel the
        // request used.
        int loginType = usersData.getUserType();

        // 设置当前用户状态信息
        MkSdkJob.getInstance().setUserInfo(activity, usersData);

        // 保存本地登录状态
        UsLocalSaveHelper.getInstance().setUsersResponse(usersData);
        // 保存密码
        UsLocalSaveHelper.getInstance().setPassword(password);

        // 将登录成功的类型存储到本地
        UsLocalSaveHelper.getInstance().setLoginType(loginType);

        // 用户 实名认证逻辑处理
        MkSdkJob.getInstance().userPhoneAuthLogic(activity, usersData, usersData.getUsername(), password, loginType, false);
    }

    /**
     * The caller gets state 1 with a "登录失败 " prefix, while the game listener gets the raw message.
     */
    private void onLoginRequestFailed(Activity activity, String msg, IMkRequestCallback requestCallback) {
        if (requestCallback != null) {
            requestCallback.onRequestCallback(1, "登录失败 " + msg, null);
        }
        MkSdkJob.getInstance().loginFailedCallback(msg);
    }

    /**
     * 自动免密登录接口调用
     *
     * @param activity 上下文,一般是登录Activity
     */
    public void autoLogin(Activity activity, IMkRequestCallback requestCallback) {
        // No credentials are sent. After success the cached "password" preference is read back, so
        // later saving steps store the same password again.
        MKUsersManager.autoLogin( new MKCallback.IMKLoginCallback() {
            @Override
            public void loginSuccess(MKUsersResponse usersData) {
                String password = (String) MKSharedPreferencesUtils.getParam(activity, "password", "");
                onLoginSuccessShowBSTip(activity, usersData, password, requestCallback);
            }

            @Override
            public void managerFail(String msg) {
                // requestCallback must be non-null here. Unlike userLogin, a failure is not
                // forwarded to the game's login listener.
                MkLog.e("autoLogin：" + msg);
                requestCallback.onRequestCallback(1, msg, null);
            }
        });
    }

    /**
     * 登录成功回掉通知开发者
     * Developers callback after login success
     */
    public void loginSuccessCallback() {
        // Nothing happens unless the game has registered a login listener. The decision reads the
        // stored response's isLogin: 1 delivers the current user, and any other value shows the
        // addiction tip on the game activity.
        if (null != MkSDK.getInstance().getSdkLoginCallback()) {
            final MKUsersResponse usersData = UsLocalSaveHelper.getInstance().getUsersResponse();
            // 防沉迷状态判断
            if (usersData.getIsLogin() == 1) {
                // The current user is set by setUserInfo earlier in the flow. If it has been
                // cleared since, the listener gets a failure message instead.
                if(null != MkSDK.getInstance().getCurrentUser()) {
                    MkLog.i("loginSuccess:" + MkSDK.getInstance().getCurrentUser().toString());
                    MkSDK.getInstance().getSdkLoginCallback().loginSuccess(MkSDK.getInstance().getCurrentUser());
                } else {
                    MkSDK.getInstance().getSdkLoginCallback().loginFail("登录失败，回调监听器为空，请联系GM解决");
                }
            } else {
                // The dialog is hosted by the saved game activity, not by the login screen, which
                // may already be finished at this point.
                final Activity activity = UsLocalSaveHelper.getInstance().getGameActivity();
                getBangShuTipDialog(activity, BangshuTip.addictedTip, new CommonTipDialog.ICommonTipDialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirming shows the server's tip text, and confirming that dialog logs
                        // the user out.
                        userCanNotStartGame(activity, usersData);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        }
    }

    /**
     * 登录失败cp回调接口
     * @param result
     */
    public void loginFailedCallback(String result) {
        // Assumes a login listener is registered. Unlike loginSuccessCallback, there is no null
        // check here.
        MkSDK.getInstance().getSdkLoginCallback().loginFail(result);
    }

    /**
     * 获取本地登录账号信息
     * @param activity 上下文,一般是登录Activity
     * @return
     */
    public ArrayList<MkSdkLocalAccountInfo> getMkLocalAccountInfo(Activity activity) {
        // Returns every saved row, whatever its type. getGuestAccountInfo filters this list.
        return MkSdkDBHelper.getInstance().getAllDBAccountInfos(activity);
    }

    /**
     * 删除指定账号;
     * @param activity 上下文,一般是登录Activity
     * @param account   要删除的账号
     */
    public void deleteMkLocalAccountInfo(Activity activity, String account) {
        // Removes the row for this account from the local DB only; cached preferences are left as
        // they are.
        MkSdkDBHelper.getInstance().deleteAccountInfo(activity, account);
    }

    /**
     * <p>登出游戏</p>
     * 清除当前用户状态并通知登出回调
     */
    public void logout() {
        // State is cleared before the game's logout listener is called, so the listener already
        // sees no current user.
        clearCurUserState();
        if(null != MkSDK.getInstance().getSdkLogoutCallback()) {
            MkSDK.getInstance().getSdkLogoutCallback().logout();
        }
    }

    /**
     * Only the in-memory user and the auto-login flag are reset. Cached credentials, the token and
     * DB rows stay in place.
     */
    private void clearCurUserState() {
        MkSDK.getInstance().setCurrentUser(null);
        MKSharedPreferencesUtils.setParam(MkSDK.getInstance().getContext(), "isAutoLogin", false);
    }

    /*
     * 热度数据统计上报
     *   @param activity 上下文,一般是登录Activity
     */
    public void reportHeatTracking(Activity activity) {
        // Hands the activity to HeatTrackingUtil, which runs the heat statistics report.
        HeatTrackingUtil.getInstance().startHeatTracking(activity);
    }

    /**
     * 获取设备补充标识OAID
     */
    public void getDeviceOaid(Context context, final IMkRequestCallback callback) {
        // Below Android Q (API 29), "unknown" is stored without touching the OAID library. On Q
        // and above, the callback fires only from onIdsAvalid, or with "unknown" if an exception
        // is thrown during setup. Every outcome reports state 0.
        try{
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // 当前系统版本不需要获取移动联盟定义的OAID
                MkLog.i("当前系统版本不需要获取移动联盟定义的OAID");
                onGetDeviceOaidCallback("unknown", callback);
            } else {
                // The library entry is initialised before MiitHelper asks for the identifiers.
                JLibrary.InitEntry(context);
                MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                    @Override
                    public void onIdsAvalid(final String oaid, final  String vaid, final  String aaid) {
                        // Logs all three identifiers, but only the OAID is kept.
                        MkLog.d("设备补充标识" + " oaid: " + oaid + ", vaid: " + vaid + ", aaid: " + aaid);
                        onGetDeviceOaidCallback(oaid, callback);
                    }
                });
                miitHelper.getDeviceIds(context);
            }
        }catch (Exception e){
            MkLog.e("当前系统版本不支持获取移动联盟定义的OAID");
            MkLog.e(e.getMessage(), e);
            onGetDeviceOaidCallback("unknown", callback);
        }
    }

    /**
     * Stores the value before notifying. callback must be non-null.
     */
    private void onGetDeviceOaidCallback(String oaidId, final IMkRequestCallback callback) {
        UsLocalSaveHelper.getInstance().setDeviceOaid(oaidId);
        callback.onRequestCallback(0, "", null);
    }

    /**
     * 初始化本地账号DB
     * @param activity
     */
    private void initAccountDB(Activity activity) {
        // Opens the local account DB. Saving an account needs it, which is why each grant callback
        // in this class runs it first.
        MkSdkDBHelper.getInstance().initDB(activity);
    }

    /**
     * 保存部分用户信息，给开发者回调接口，保证数据正确性
     * @param usersData
     * @param activity
     */
    private void setUserInfo(Activity activity, MKUsersResponse usersData) {
        // Copies four fields from the response into a new MKUser. It replaces any previous current
        // user, and the token is also written to preferences.
        MKUser mkUser = new MKUser();
        mkUser.setUsername(usersData.getUsername());
        mkUser.setUserId(usersData.getUserId());
        mkUser.setAccessToken(usersData.getAccessToken());
        mkUser.setToken(usersData.getToken());
        // 设置apitoken
        MkSdkJob.getInstance().setMkApiToken(activity, usersData.getToken());
        // 设置当前用户
        MkSDK.getInstance().setCurrentUser(mkUser);
    }

    /**
     * 用户 手机实名信息处理逻辑
     * @param activity
     * @param usersData
     * @param username
     * @param password
     * @param loginType
     * @param isRegister
     */
    public void userPhoneAuthLogic(Activity activity, MKUsersResponse usersData, String username, String password, int loginType, boolean isRegister) {
        // 手机认证类型为1时走手机认证逻辑
        if(usersData.getPhoneAuthType() == 1) {
            // Phone-auth type 1 takes the phone-auth branch; every other value goes to the
            // real-name checks.
            phoneAuthLogic(activity);
        } else {
            userRealNameLogic(activity, usersData, username, password, loginType, isRegister);
        }
    }

    /**
     * 用户 实名认证逻辑处理
     * @param activity
     * @param usersData
     * @param username
     * @param password
     * @param loginType
     * @param isRegister
     */
    public void userRealNameLogic(Activity activity, MKUsersResponse usersData, String username, String password, int loginType, boolean isRegister) {
        //支付配置项，保存到缓存中，方便支付调用
        UsLocalSaveHelper.getInstance().setOrderAuthType(usersData.getOrderAuthType());
        // idFlag 1 marks the user as not yet verified; any other value counts as verified. The
        // flag and orderAuthType are stored for the payment flow.
        if(usersData.getIdFlag() == 1) {
            UsLocalSaveHelper.getInstance().setRealNameState(false);
        } else {
            UsLocalSaveHelper.getInstance().setRealNameState(true);
        }
        // 如果游戏 开启实名认证，用户未实名认证，展示实名认证弹窗，通过实名认证后，再进入游戏，否则不可进入游戏
        if(usersData.getIdFlag() == 1 && usersData.getLoginAuthType() != 1) {
            // 开启窗口要实名认证
            showRealNameDialog(activity, usersData, username, password, loginType, isRegister);
        } else {
            // Example: idFlag 1 with loginAuthType 2 shows the real-name dialog. idFlag 1 with
            // loginAuthType 1, or idFlag 0, skips the dialog and comes here.
            onLoginSuccess(activity, usersData, username, password, loginType, isRegister);
        }
    }

    /**
     * 显示一个实名认证弹窗
     *
     * @param usersData 用户返回数据
     * @param isRegister   是否是注册时弹出
     * @param loginType    登录类型
     */
    private void showRealNameDialog(final Activity activity, final MKUsersResponse usersData, final String username, final String password, final int loginType, final boolean isRegister) {
        try {
            // loginAuthType 3 makes verification mandatory. For other types, such as 2, the user
            // may cancel the dialog and continue logging in.
            final boolean realNameRequired = usersData.getLoginAuthType() == 3;

            // The dialog reports the server's verdict through onSuccess and the user's dismissal
            // through onCancel.
            RealNameDialog realNameDialog = new RealNameDialog(activity, new RealNameDialog.IRealNameDialogOnClickListener() {
                //实名认证接口
                @Override
                public void onSuccess(final String msg, JSONObject jsonObject) {
                    try {
                        //实名返回结果判断
                        String result = jsonObject.getString("isLogin");
                        // An isLogin of "2" leads to the addiction tip and then the blocked
                        // dialog, which logs out. Any other value is stored on the response
                        // object, and a result dialog then continues login. A missing or
                        // non-numeric isLogin throws, the exception is swallowed, and the flow
                        // stops.
                        if (result.equals("2")) {
                            MkSdkJob.getInstance().getBangShuTipDialog(activity, BangshuTip.addictedTip, new CommonTipDialog.ICommonTipDialogCallback() {
                                @Override
                                public void onConfirm() {
                                    showRealNameBlockedDialog(activity, msg, usersData, username, password, loginType, isRegister);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }).show();
                        } else {
                            // Parsed again from the JSON as an int, so a value such as "1" becomes
                            // 1 on this response object.
                            usersData.setIsLogin(Integer.parseInt(jsonObject.getString("isLogin")));
                            showRealNameResultDialog(activity, msg, usersData, username, password, loginType, isRegister);
                        }
                    } catch (Exception e) {
                    }
                }

                // Optional verification continues login as if the dialog had not appeared.
                // Mandatory verification goes to realNameCancelLogic.
                @Override
                public void onCancel() {
                    if (!realNameRequired) {
                        onLoginSuccess(activity, usersData, username, password, loginType, isRegister);
                    } else {
                        realNameCancelLogic(activity, usersData, username, password, loginType, isRegister);
                    }
                }
            });
            // Configures the dialog not to dismiss itself automatically.
            realNameDialog.setNotAutoDismissDialog();
            realNameDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *   登录成功后执行
     * @param activity
     * @param usersData
     * @param username
     * @param password
     * @param loginType
     * @param isRegister
     */
    private void onLoginSuccess(final Activity activity, MKUsersResponse usersData, final String username, final String password, final int loginType, final boolean isRegister) {
        // 缓存登录信息
        MKUsersManager.saveLoginInfo(activity, username, password, loginType);
        // Runs after the login info is cached. It shows a username tip on the SDK context that
        // closes itself after a delay, then creates and shows the floating view, and its buttons
        // do nothing.
        AutoTipDialog autoTipDialog = new AutoTipDialog(MkSDK.getInstance().getContext(), false, username, new AutoTipDialog.ICommonTipDialogCallback() {
            @Override
            public void onConfirm() {
            }
            @Override
            public void onCancel() {
            }
        });
        autoTipDialog.show();
        autoTipDialog.delydismiss();
        // 悬浮窗
        // 登录成功创建浮标
        GameSDKFloatView.getInstance().createGameSDKFloatView(MkSDK.getInstance().getContext());
        // 显示悬浮窗
        GameSDKFloatView.getInstance().showGameSDKFloatView(0, 0.7, true);
        // 悬浮窗广告内容
        MKUsersManager.floatWinPush(new MKCallback.IMKFloatPushCallback() {
            // The float-window ad request runs alongside the saving step below, which does not
            // wait for it. A reply with floatWinOpen 1 opens a web dialog built from the reply's
            // string fields. A missing key throws, the exception is swallowed, and a request
            // failure is ignored.
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    // Logs the whole push JSON under the tag "tesst".
                    Log.d("tesst", jsonObject.toString());
                    // getInt throws if the key is absent, which stops the dialog through the empty
                    // catch.
                    if(jsonObject.getInt("floatWinOpen") == 1){
                        // Width, height, target URL, image URL, description and ratio are passed
                        // on as the raw strings from the reply.
                        new CommonWebDialog(MkSDK.getInstance().getContext(), 120, 0.45, jsonObject.getString("floatWinWidth"), jsonObject.getString("floatWinHeight"), jsonObject.getString("floatWinSkipUrl"), jsonObject.getString("floatWinImgUrl"), jsonObject.getString("floatWinDes"), jsonObject.getString("floatWinRatio"), new CommonWebDialog.ICommonTipDialogCallback() {
                            @Override
                            public void onConfirm() {
                            }
                            @Override
                            public void onCancel() {
                            }
                        }).show();
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void managerFail(String msg) {

            }
        });

        // If write permission is already held, the account is saved and the game notified
        // immediately. Otherwise permission is requested, a grant opens the DB first, and a
        // refusal exits the app.
        if(MkUtil.checkWriteStoragePermission(activity)) {
            saveUserInfoAndCallback(activity, username, password, loginType, isRegister);
        } else {
            SdkPermissionHandler.getInstance().handleStoragePermission(activity, new SdkPermissionHandler.IPermissionRequestCallback() {
                @Override
                public void onGranted() {
                    // 初始化本地账号DB
                    initAccountDB(activity);

                    // 保存用户信息，并给开发者回调登录成功
                    saveUserInfoAndCallback(activity, username, password, loginType, isRegister);
                }

                @Override
                public void onRefused() {
                    MkUtil.exitApp(activity);
                }
            }, false);
        }
    }

    /**
     * Saves the account, which skips empty usernames or passwords. Then it branches: registration
     * shows the credential dialog, and login closes the SDK screens.
     */
    private void saveUserInfoAndCallback(Activity activity, String username, String password, int loginType, boolean isRegister) {
        // 插入或者更新本地账号
        insertOrUpdateDbAccountInfo(activity, username, password, loginType);

        // 登录还是注册流程
        if(isRegister) {
            afterRegisterSdk(activity, username, password);
        } else {
            afterLoginSdk(activity);
        }
    }

    /**
     * Both branches close every collected activity. If that throws, only this activity is
     * finished. The finally block makes sure the game is told about the login either way.
     */
    private void afterLoginSdk(Activity activity) {
        try {
            if (activity.equals(UsLocalSaveHelper.getInstance().getGameActivity())) {  // 由游戏窗口登录进入的登录
                MkActivityCollector.finishAll();
            } else {    // 由登录窗口登录进入
                MkActivityCollector.finishAll();
            }
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            activity.finish();
        } finally {
            loginSuccessCallback();
        }
    }

    /**
     * Closes this activity and all collected ones before anything else. The dialog is hosted by
     * the saved game activity. With write permission, the game is notified only when the user taps
     * start in the credential dialog; without it, the game is notified immediately.
     */
    private void afterRegisterSdk(Activity activity, final String username, final String password) {
        // 关闭当前activity
        activity.finish();
        // 关闭其他activity
        MkActivityCollector.finishAll();

        if(MkUtil.checkWriteStoragePermission(activity)) {
            // 游戏activity
            final Activity gameActivity = UsLocalSaveHelper.getInstance().getGameActivity();
            // 展示注册用户提示
            new RegisterInfoHotDialog(gameActivity, username, password, new RegisterInfoHotDialog.IInfoHotCallback() {
                @Override
                public void onStartGame() {
                    loginSuccessCallback();
                }
            }).show();
        } else {
            loginSuccessCallback();
        }
    }

    /**
     * Shows the server-supplied tip with a confirm button only. Confirming logs out, which clears
     * the current user and calls the game's logout listener.
     */
    public void userCanNotStartGame(Activity activity, MKUsersResponse usersData) {
        CommonTipDialog commonTipDialog = new CommonTipDialog(activity, false, new CommonTipDialog.ICommonTipDialogCallback() {
            @Override
            public void onConfirm() {
                MkSdkJob.getInstance().logout();
            }

            @Override
            public void onCancel() {

            }
        });
        commonTipDialog.setAutoDismissDialog();
        commonTipDialog.setTitle("温馨提示");
        commonTipDialog.setContent(usersData.getTip());
        commonTipDialog.setOnlyShowConfirm();
        commonTipDialog.setConfirmBtnTxt("确定");
        commonTipDialog.show();
    }

    private void realNameCancelLogic(final Activity activity, final MKUsersResponse usersData, final String username, final String password, final int loginType, final boolean isRegister) {
    }
    /**
     * 实名认证结果弹窗，确认后继续登录流程
     */
    private void showRealNameResultDialog(final Activity activity, String msg, final MKUsersResponse usersData, final String username, final String password, final int loginType, final boolean isRegister) {
        // Confirming the verification result resumes the normal login path with the same username,
        // password, type and isRegister flag.
        CommonTipDialog commonTipDialog = new CommonTipDialog(activity, false, new CommonTipDialog.ICommonTipDialogCallback() {
            @Override
            public void onConfirm() {
                onLoginSuccess(activity, usersData, username, password, loginType, isRegister);
            }

            @Override
            public void onCancel() {

            }
        });
        commonTipDialog.setAutoDismissDialog();
        commonTipDialog.setTitle("实名认证");
        commonTipDialog.setContent(msg);
        commonTipDialog.setOnlyShowConfirm();
        commonTipDialog.setConfirmBtnTxt("确定");
        commonTipDialog.show();
    }
    /**
     * 实名认证后不可登录的提示弹窗，确认后登出
     */
    private void showRealNameBlockedDialog(final Activity activity, final String msg, final MKUsersResponse usersData, final String username, final String password, final int loginType, final boolean isRegister) {
        // Confirming logs out and then closes every collected activity, so the user cannot enter
        // the game.
        CommonTipDialog commonTipDialog = new CommonTipDialog(activity, false, new CommonTipDialog.ICommonTipDialogCallback() {
            @Override
            public void onConfirm() {
                MkSdkJob.getInstance().logout();
                MkActivityCollector.finishAll();
            }

            @Override
            public void onCancel() {

            }
        });
        commonTipDialog.setAutoDismissDialog();
        commonTipDialog.setTitle("温馨提示");
        commonTipDialog.setContent(msg);
        commonTipDialog.setOnlyShowConfirm();
        commonTipDialog.setConfirmBtnTxt("确定");
        commonTipDialog.show();
    }

    private void phoneAuthLogic(Activity activity) {

    }

    /**
     * 获取本地存储的游客账号
     * @param activity 上下文,一般是登录Activity
     * @return
     */
    private List<MkSdkLocalAccountInfo> getGuestAccountInfo(Activity activity) {
        // Keeps only rows with loginType 3. Example: saved rows of types [1, 3, 3] give two guest
        // accounts.
        List<MkSdkLocalAccountInfo> list = new ArrayList<>();
        List<MkSdkLocalAccountInfo> userList = getMkLocalAccountInfo(activity);
        int count = userList.size();
        if(count > 0) {
            for(MkSdkLocalAccountInfo info : userList) {
                if(info.getLoginType() == 3) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * 插入或者修改用户账号信息
     * @param activity
     * @param account
     * @param password
     * @param loginType
     */
    public void insertOrUpdateDbAccountInfo(Activity activity, String account, String password, int loginType) {
        // Saves only when both values are non-empty. Example: phone registration with an empty
        // account writes nothing here, and a one-key login with empty credentials is skipped as
        // well.
        if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            MkSdkDBHelper.getInstance().insertOrUpdate(activity, account, password, loginType);
        } else {
            MkLog.d("DbAccount 保存账号信息失败，用户名或者密码为空");
        }
    }

    /**
     * 设置ApiToken
     * @param token
     */
    public void setMkApiToken(Activity activity, String token) {
        // Stored under "token" in shared preferences, overwriting any earlier value.
        MKSharedPreferencesUtils.setParam(activity, "token", token);
    }

    /**
     * Confirming reports state 0 so the waiting flow continues. If no dialog could be built, the
     * flow continues without showing one.
     */
    private void showBangshuTip(Activity activity, String msg, int status, IMkRequestCallback callback) {
        CommonTipDialog commonTipDialog = getBangShuTipDialog(activity, msg, new CommonTipDialog.ICommonTipDialogCallback() {
            @Override
            public void onConfirm() {
                callback.onRequestCallback(0, "确定", null);
            }

            @Override
            public void onCancel() {

            }
        });
        if(null != commonTipDialog) {
            commonTipDialog.show();
        } else {
            MkLog.d("版署提示框创建失败showBangshuTip");
            callback.onRequestCallback(0, "确定", null);
        }
    }

    public CommonTipDialog getBangShuTipDialog(Activity activity, String msg, CommonTipDialog.ICommonTipDialogCallback callback) {
        // Builds a confirm-only dialog that dismisses itself, but does not show it, so every
        // caller must call show().
        CommonTipDialog commonTipDialog = new CommonTipDialog(activity, false, callback);
        commonTipDialog.setTitle("温馨提示");
        commonTipDialog.setContent(msg);
        commonTipDialog.setConfirmBtnTxt("确定");
        commonTipDialog.setOnlyShowConfirm();
        commonTipDialog.setAutoDismissDialog();
        return commonTipDialog;
    }
}
