/*
 * Parameter model for the user endpoints; MKUsersManager sets only the fields its call needs, and
 * the rest stay null and are not sent.
 */
package com.mk.sdk.models.request;

/**
 * 用户接口参数(MKUsersManager). 数字字段用 Integer, 未设置的字段为 null, Gson 不会发送.
 */
public class MKUsersRequest extends MKBaseRequest {

	private String account;
	private String password;
	private String phone;
	/**
	 * Carries the SMS code for login and registration, and the code for verify and reset calls.
	 */
	private String code;
	/**
	 * Separate from the common token field, so a one-key login sends both under different names.
	 */
	private String oneKeyToken;
	/**
	 * Integer so an unset value is left out; setLoginType boxes the int it is given.
	 */
	private Integer loginType;
	private Integer codeType;
	private String newPassword;
	private String realName;
	private String idCard;
	private String event;
	private String roleInfo;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setOneKeyToken(String oneKeyToken) {
		this.oneKeyToken = oneKeyToken;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setCodeType(int codeType) {
		this.codeType = codeType;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setRoleInfo(String roleInfo) {
		this.roleInfo = roleInfo;
	}
}
