/*
 * Read-only row from the accounts table; the constructor fixes all three values, and MkSdkDBHelper
 * builds one object per row, newest first.
 */
package com.mk.sdk.entity;

/**
 * 本地保存的账号信息(MkSdkDBHelper 的一行)
 */
public class MkSdkLocalAccountInfo {

    private String account;
    private String password;
    private int loginType;

    public MkSdkLocalAccountInfo(String account, String password, int loginType) {
        this.account = account;
        this.password = password;
        this.loginType = loginType;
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
}
