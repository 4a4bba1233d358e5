/*
 * Plain holder that the login wrapper passes to the game's loginSuccess and that MkSDK can keep as
 * its current user; all four string fields are set one at a time.
 */
package com.mk.sdk.models.biz.output;

/**
 * 登录成功后交给 CP 的用户信息
 */
public class MKUser {

	private String username;
	private String userId;
	private String accessToken;
	private String token;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
