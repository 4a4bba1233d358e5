package com.mike.fusionsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.mike.fusionsdk.entity.FsInitParams;
import com.mike.fusionsdk.entity.FsPayParams;
import com.mike.fusionsdk.entity.LoginUserInfo;
import com.mike.fusionsdk.listener.FusionSDKListener;
import com.mk.sdk.MkSDK;
import com.mk.sdk.models.biz.output.MKOrder;
import com.mk.sdk.models.biz.output.MKUser;
import com.mk.sdk.ui.activity.users.MkPrivacyInfoActivity;
import com.mk.sdk.ui.activity.users.MkRegisterActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the FusionSDK aggregator between the game and its channel SDK (not the real
 * library): its one channel is this project's MK SDK (com.mk.sdk.MkSDK). It hands each call on to
 * MkSDK and reports back through the game's FusionSDKListener.
 */
public class FusionSDK {

    private static final String TAG = "FusionSDK";
    /** The channel name the game receives with each login. */
    private static final String CHANNEL = "mk";

    private static final FusionSDK instance = new FusionSDK();

    private FusionSDKListener listener;
    /** The role data last sent through submitGameData; pay takes role and server from it. */
    private JSONObject lastRole = new JSONObject();

    public static FusionSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, FsInitParams params, final FusionSDKListener listener) {
        this.listener = listener;
        MkSDK.getInstance().setSdkLoginCallback(new MkSDK.IMKSDKLoginCallback() {
            @Override
            public void loginSuccess(MKUser user) {
                listener.onLoginSuccess(CHANNEL, new LoginUserInfo(user.getUserId(), user.getUsername(),
                        user.getAccessToken(), user.getUserId()));
            }

            @Override
            public void loginFail(String msg) {
                listener.onLoginFailed(CHANNEL, -1, 0, msg);
            }
        });
        MkSDK.getInstance().setSdkLogoutCallback(new MkSDK.IMKSDKLogoutCallback() {
            @Override
            public void logout() {
                listener.onLogoutSuccess();
            }
        });
        MkSDK.getInstance().init(activity, new MkSDK.IMKSDKInitCallback() {
            @Override
            public void initSuccess() {
                listener.onInitSuccess("");
            }

            @Override
            public void initFail(String msg) {
                listener.onInitFailed(-1, 0, msg);
            }
        });
    }

    public void login(Activity activity) {
        MkSDK.getInstance().login(activity);
    }

    /** The SDK's logout callback (set in init) reports onLogoutSuccess. */
    public void logout(Activity activity) {
        MkSDK.getInstance().logout();
    }

    public void pay(Activity activity, FsPayParams params) {
        MKOrder order = new MKOrder();
        order.setTotalFee(params.getPayMoney() * 100);
        order.setProductId(params.getGoodsId());
        order.setProductName(params.getGoodsName());
        order.setProductDescription(params.getGoodsDesc());
        order.setOrderId(params.getCpOrderId());
        order.setCustomInfo(params.getCpExt());
        order.setRoleId(lastRole.optString("roleID"));
        order.setRoleName(lastRole.optString("roleName"));
        order.setServerId(lastRole.optString("serverID"));
        order.setServerName(lastRole.optString("serverName"));
        MkSDK.getInstance().pay(activity, order, new MkSDK.IMKSDKPayResultCallback() {
            @Override
            public void onPaySuccess() {
                listener.onPaySuccess();
            }

            @Override
            public void onPayFailed() {
                listener.onPayFailed(-1, 0, "支付失败");
            }
        });
    }

    public void submitGameData(Activity activity, String event, String json) {
        try {
            lastRole = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "submitGameData: bad role json " + json);
        }
        MkSDK.getInstance().reportRole(event, json);
    }

    public void showUserCenter(Activity activity, boolean show) {
        MkSDK.getInstance().mkCenter(activity);
    }

    /** Before init the game's listener is not known yet: the page opens and no result is reported. */
    public void callExtMethod(Activity activity, String name, Object... args) {
        boolean known = true;
        if ("privacy".equals(name)) {
            activity.startActivity(new Intent(activity, MkPrivacyInfoActivity.class));
        } else if ("register".equals(name)) {
            activity.startActivity(new Intent(activity, MkRegisterActivity.class));
        } else {
            known = false;
        }
        if (listener != null) {
            listener.onCallExtMethodResult(name, known);
        }
    }

    /** The MK SDK has no exit dialog, so the game shows its own. */
    public boolean isShowExitDialog() {
        return false;
    }

    public void exit(Activity activity) {
        listener.onExitSuccess();
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        MkSDK.getInstance().onCreate(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        MkSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    // The MK SDK needs nothing from these lifecycle calls.
    public void onStart(Activity activity) {}
    public void onRestart(Activity activity) {}
    public void onResume(Activity activity) {}
    public void onPause(Activity activity) {}
    public void onStop(Activity activity) {}
    public void onDestroy(Activity activity) {}
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onNewIntent(Intent intent) {}
    public void onSaveInstanceState(Bundle outState) {}
}
