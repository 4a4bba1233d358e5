/*
 * Drives the ShanYan one-key login flow and falls back to MkLoginSelectActivity whenever it cannot
 * go on. initSDK and getPhoneInfo record each callback's code as pass or fail in a shared status
 * map, and startOneKeyLogin reads that status to choose between the auth page and the selection
 * screen. openLoginActivity installs the two dialog configs from OneKeyConfigUtils and opens the
 * auth page. When the user taps login, it hands the returned token to MkSdkJob through
 * onLoginAuth. The status reflects only the last recorded callback, so a later failure undoes an
 * earlier success.
 */
package com.mk.sdk.utils.onekey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.mk.sdk.MkSDK;
import com.mk.sdk.inf.IMkRequestCallback;
import com.mk.sdk.job.MkSdkJob;
import com.mk.sdk.ui.activity.users.MkLoginSelectActivity;
import com.mk.sdk.ui.views.LoadingProgressDialog;
import com.mk.sdk.utils.MkLog;
import com.mk.sdk.utils.MkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录
 */
public class OneKeyLoginHelper {

    // 单例
    private static OneKeyLoginHelper instance;
    // 初始信息
    private Map<String,String> initStateMap=new HashMap<String, String>();

    /**
     * Created lazily on the first call; every later caller shares this one instance and its status
     * map.
     */
    public static OneKeyLoginHelper getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginHelper();
        }
        return instance;
    }

    //====================================================================================//

    /**
     * 设置打印日志
     */
    public void setDebug(boolean enable) {
        OneKeyLoginManager.getInstance().setDebug(enable);
    }

    /**
     * The init callback counts as a pass only when its code is 1022; either way its result string
     * becomes the stored message.
     */
    public void initSDK(Context context, String appId) {
        OneKeyLoginManager.getInstance().init(context, appId, new InitListener() {
            @Override
            public void getInitStatus(final int code, final String result) {
                printLog("initSDK: code:" + code + ", result:" + result);
                setInitState(code,1022,result);
            }
        });
    }

    /**
     * Uses the same 1022 pass code and the same status entries as initSDK, so whichever of the two
     * callbacks arrives last decides whether startOneKeyLogin tries the auth page.
     */
    public void getPhoneInfo(){
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                printLog("getPhoneInfo: code:" + code + ", result:" + result);
                setInitState(code,1022,result);
            }
        });
    }

    public void startOneKeyLogin(Activity activity){

        // Until some callback has stored a state, the map has no "state" entry and getInitState
        // returns false, so the selection screen opens instead.
        if (!getInitState()){
            MkLog.e("一键登录失败！"+getInitMsg());
            openOtherLogin(activity);
        }else{
            openLoginActivity(activity);
        }

    }

    public void openLoginActivity(final Activity activity){

        // Both listener callbacks below dismiss this dialog as their first step, so whichever
        // fires first closes it.
        LoadingProgressDialog.getInstance().showProgressDialog(activity,"一键登录加载中...");

        // Both configs are built here with the same activity, which the builders store for their
        // shared click handler.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(
                OneKeyConfigUtils.getDialogPortraitUiConfig(activity),
                OneKeyConfigUtils.getDialogUiConfig(activity)
        );

        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                LoadingProgressDialog.getInstance().disProgressDialog();
                if (1000 == code) {
                    MkSDK.getInstance().getSdkEventCallback().Success("autoLoginPage");
                    printLog("拉起授权页成功： _code==" + code + "   _result==" + result);
                } else {
                    printLog("拉起授权页失败： _code==" + code + "   _result==" + result);
                    // Stores a pass only if this failure code equals 1021; a code of 1023, for
                    // example, stores "false", so the next startOneKeyLogin skips the auth page
                    // and opens the selection screen directly.
                    setInitState(code,1021,result);
                    // 拉起授权页失败，切换其他登录
                    Intent intent = new Intent(activity, MkLoginSelectActivity.class);
                    activity.startActivity(intent);
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                LoadingProgressDialog.getInstance().disProgressDialog();
                if (1011 == code) { //用户点击授权页返回
                    OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                    printLog("用户点击授权页返回： _code==" + code + "   _result==" + result);
                } else if (1000 == code) { //点击登录 成功获取token
                    printLog("用户点击登录获取token成功： _code==" + code);
                    // result is JSON, and onLoginAuth reads the token from it.
                    onLoginAuth(activity,result);
                } else {
                    printLog("用户点击登录获取token失败： _code==" + code + "   _result==" + result);
                    loginFailed(activity,"获取token失败请重试！");
                    OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                }
            }
        });

        OneKeyLoginManager.getInstance().setActionListener(new ActionListener() {
            @Override
            public void ActionListner(int action, int code, String result) {
            }
        });
    }

    /**
     * Reads the token from the SDK result and passes it to MkSdkJob.oneKeyLogin. optString does
     * not throw when the "token" key is absent, so only malformed JSON reaches the catch block.
     */
    private void onLoginAuth(final Activity activity,String result) {
        try {
            JSONObject object = new JSONObject(result);
            String token=object.optString("token");

            MkSdkJob.getInstance().oneKeyLogin(activity, token, new IMkRequestCallback() {
                @Override
                public void onRequestCallback(int code, String msg, Map<String, Object> data) {
                    // The auth page is closed only on code 0. For other codes it stays open, its
                    // loading hidden and the reason shown, so the user can tap login again.
                    if(code==0){
                        OneKeyLoginManager.getInstance().finishAuthActivity();// 关闭授权页
                    } else {
                        OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                        loginFailed(activity, msg);
                    }
                }
            });

        } catch (JSONException e) {
            MkLog.e(e.getMessage(),e);
            // Shows a tip; the auth page is not closed on this path.
            loginFailed(activity,"登录失败，解析一键登录token异常！");
        }
    }

    /**
     * Shows msg as a tip on the given activity; the token-failure, parse-failure and
     * server-failure paths all report through it.
     */
    private void loginFailed(Activity mActivity,String msg){
        MkUtil.showTip(mActivity,msg);
    }

    //====================================================================================//

    private void openOtherLogin(Activity mActivity){
        // Reached from startOneKeyLogin when the stored status is not a pass.
        Intent intent=new Intent(mActivity, MkLoginSelectActivity.class);
        mActivity.startActivity(intent);
    }

    //====================================================================================//

    private void setInitState(int code, int successCode, String msg) {
        // Turns a raw callback code into pass or fail by comparing it with the code the caller
        // treats as success.
        if (code == successCode) {
            setInitState(true,msg);
        } else {
            setInitState(false,msg);
        }
    }

    private void setInitState(boolean state, String msg) {
        // The state is kept as the string "true" or "false", and getInitState parses it back.
        initStateMap.put("state", String.valueOf(state));
        initStateMap.put("msg", msg);
    }

    public boolean getInitState() {
        // Boolean.valueOf yields false for a missing entry (null) and for any text other than
        // "true", ignoring case.
        return Boolean.valueOf(initStateMap.get("state"));
    }

    private String getInitMsg() {
        return initStateMap.get("msg");
    }

    private void printLog(String msg) {
        // Prefixes every message so this flow's debug lines can be picked out of MkLog output.
        MkLog.d("OneKeyLogin，" + msg);
    }

}
