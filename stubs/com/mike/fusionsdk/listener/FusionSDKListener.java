package com.mike.fusionsdk.listener;

import com.mike.fusionsdk.entity.LoginUserInfo;

/**
 * Replacement for the FusionSDK aggregator's listener (not the real library): how FusionSDK reports
 * results to the game.
 */
public interface FusionSDKListener {
    void onCallExtMethodResult(String method, boolean success, Object... args);
    void onExitSuccess();
    void onExtendResult(int code, String msg);
    void onInitFailed(int code, int subCode, String msg);
    void onInitSuccess(String msg);
    void onLoginFailed(String channel, int code, int subCode, String msg);
    void onLoginSuccess(String channel, LoginUserInfo loginUserInfo);
    void onLogoutFailed(int code, int subCode, String msg);
    void onLogoutSuccess();
    void onPayFailed(int code, int subCode, String msg);
    void onPaySuccess();
}
