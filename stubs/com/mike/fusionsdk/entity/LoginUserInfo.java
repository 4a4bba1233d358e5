package com.mike.fusionsdk.entity;

/**
 * Replacement for the FusionSDK aggregator's logged-in user (not the real library): built by
 * FusionSDK from the MK SDK's MKUser and handed to FusionSDKListener.onLoginSuccess.
 */
public class LoginUserInfo {
    private final String accountID;
    private final String accountName;
    private final String accessToken;
    private final String channelUID;

    public LoginUserInfo(String accountID, String accountName, String accessToken, String channelUID) {
        this.accountID = accountID;
        this.accountName = accountName;
        this.accessToken = accessToken;
        this.channelUID = channelUID;
    }

    public String getAccountID() { return accountID; }
    public String getAccountName() { return accountName; }
    public String getAccessToken() { return accessToken; }
    public String getChannelUID() { return channelUID; }
}
