/*
 * Holds the account and session data returned by login, register and autoLogin, filled by Gson.
 * Setters exist only for isLogin, phoneNumber and pwd_null, the fields the SDK changes locally
 * after parsing. MkSetPwdActivity, for example, clears pwd_null on the shared instance held by
 * UsLocalSaveHelper.
 */
package com.mk.sdk.models.respone;

/**
 * login / register / autoLogin 接口 data 的 Gson 模型, 字段名即服务器的 JSON 键名
 */
public class MKUsersResponse {

	/**
	 * Gson leaves any int flag whose key is absent at 0, so a missing key reads the same as "not
	 * 1" in every flag check.
	 */
	private int userType;       // 1 账号, 2 手机, 3 游客
	private int fcmStatus;
	private String tipMessage;
	private String username;
	private String userId;
	private String accessToken;
	private String token;
	private int isLogin;        // 1 可进入游戏
	private String tip;
	private int phoneAuthType;
	private int orderAuthType;  // 1 支付前需实名
	private int idFlag;         // 1 未实名
	private int loginAuthType;  // 1 登录不弹实名
	private String phoneNumber;
	private int pwd_null;       // 1 没有密码

	public int getUserType() {
		return userType;
	}

	public int getFcmStatus() {
		return fcmStatus;
	}

	public String getTipMessage() {
		return tipMessage;
	}

	public String getUsername() {
		return username;
	}

	public String getUserId() {
		return userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getToken() {
		return token;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public String getTip() {
		return tip;
	}

	public int getPhoneAuthType() {
		return phoneAuthType;
	}

	public int getOrderAuthType() {
		return orderAuthType;
	}

	public int getIdFlag() {
		return idFlag;
	}

	public int getLoginAuthType() {
		return loginAuthType;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getPwd_null() {
		return pwd_null;
	}

	/**
	 * Set to 0 after a password has been set, so later reads of this shared instance treat the
	 * account as having a password.
	 */
	public void setPwd_null(int pwd_null) {
		this.pwd_null = pwd_null;
	}
}
