/*
 * Keeps the session state in memory in a lazily created singleton shared across the SDK. Other
 * classes read and change it through plain getters and setters. Nothing is persisted, so every
 * value is back to its default when the process restarts.
 */
package com.mk.sdk.utils;

import android.app.Activity;

import com.mk.sdk.models.respone.MKUsersResponse;

/**
 * 内存中的会话状态: 当前登录数据、游戏 Activity、设备标识、实名/支付配置、客服信息
 */
public class UsLocalSaveHelper {

    private static UsLocalSaveHelper instance;

    /**
     * Shared instance: MkSetPwdActivity changes its pwd_null in place. It stays null until
     * setUsersResponse is called, so callers that read it before login get null.
     */
    private MKUsersResponse usersResponse;
    private String password;
    private int loginType;
    /**
     * Keeps a strong reference to the game's Activity until it is replaced.
     */
    private Activity gameActivity;
    private String deviceOaid;
    /**
     * SdkPayment.pay shows the real-name dialog before paying when this is 1 and realNameState is
     * false; the defaults of 0 and false skip that check.
     */
    private int orderAuthType;
    private boolean realNameState;
    /**
     * These contact fields have the same names as the getters of MKInitResponeModel;
     * weChatAccounts matches its WCAccounts.
     */
    private String qqGroup;
    private String qqPlayerGroup;
    private String serviceMobile;
    private String weChatAccounts;
    private String qqGroupKey;

    public static UsLocalSaveHelper getInstance() {
        if (instance == null) {
            instance = new UsLocalSaveHelper();
        }
        return instance;
    }

    public MKUsersResponse getUsersResponse() {
        return usersResponse;
    }

    public void setUsersResponse(MKUsersResponse usersResponse) {
        this.usersResponse = usersResponse;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public void setGameActivity(Activity gameActivity) {
        this.gameActivity = gameActivity;
    }

    public String getDeviceOaid() {
        return deviceOaid;
    }

    public void setDeviceOaid(String deviceOaid) {
        this.deviceOaid = deviceOaid;
    }

    public int getOrderAuthType() {
        return orderAuthType;
    }

    public void setOrderAuthType(int orderAuthType) {
        this.orderAuthType = orderAuthType;
    }

    public boolean isRealNameState() {
        return realNameState;
    }

    public void setRealNameState(boolean realNameState) {
        this.realNameState = realNameState;
    }

    public String getQqGroup() {
        return qqGroup;
    }

    public void setQqGroup(String qqGroup) {
        this.qqGroup = qqGroup;
    }

    public String getQqPlayerGroup() {
        return qqPlayerGroup;
    }

    public void setQqPlayerGroup(String qqPlayerGroup) {
        this.qqPlayerGroup = qqPlayerGroup;
    }

    public String getServiceMobile() {
        return serviceMobile;
    }

    public void setServiceMobile(String serviceMobile) {
        this.serviceMobile = serviceMobile;
    }

    public void setWeChatAccounts(String weChatAccounts) {
        this.weChatAccounts = weChatAccounts;
    }

    public String getQqGroupKey() {
        return qqGroupKey;
    }

    public void setQqGroupKey(String qqGroupKey) {
        this.qqGroupKey = qqGroupKey;
    }
}
