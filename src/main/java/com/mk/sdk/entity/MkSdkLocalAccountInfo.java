package com.mk.sdk.entity;

/**
 * 本地保存的账号信息(MkSdkDBHelper 的一行)
 */
public class MkSdkLocalAccountInfo {

    private String account;
    private String password;
    private int loginType;
    private long lastLoginTime;

    public MkSdkLocalAccountInfo(String account, String password, int loginType, long lastLoginTime) {
        this.account = account;
        this.password = password;
        this.loginType = loginType;
        this.lastLoginTime = lastLoginTime;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public int getLoginType() {
        return loginType;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }
}
