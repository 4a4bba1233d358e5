/*
 * Groups integer codes as plain static constants: registration modes, user account types,
 * register-window options, verification screens and verify-code request types.
 */
package com.mk.sdk.common;

public class MKENUM {

	
	public static final int RegisterNormal = 1;//普通登录
	
	public static final int RegisterOneKey = 2;//一键注册
	
	/**
	 * User types are written as hex literals. Values repeat across groups (1 is both
	 * RegisterNormal and REGISTER_ACCOUNT), so a code only has meaning together with the field it
	 * is read from.
	 */
	public static final int UserTypeByNormal = 0x01;
	
	public static final int UserTypeByGuest = 0x03;
	
	public static final int UserTypeByPhone = 0x04;
	
	public static final int UserTypeByOneKey = 0x07;
	
	public static final int REGISTER_ACCOUNT = 1;//注册窗口可选
	
	public static final int REGISTER_PHONENUM = 2;//注册窗口快速注册
	
	public static final int REGISTER_GUEST = 3;//注册窗口游客
	 
	public static final int REGISTER_PHONE_VERIFY = 4;//手机号登录
	 
	public static final int REGISTER_ONEKEY = 5;//一键注册
	
	
	
	public static final int VERIFY_MODIFY_PWD = 2;//修改密码
	
	public static final int VERIFY_BIND_PHONE = 3;//绑定手机号
	
	public static final int VERIFY_PHONE_LOGIN = 4;//手机号登录
	
	public static final int CodeTypeByPhoneRegister = 1;//手机注册获取验证码标识
	
	public static final int CodeTypeByFindPassword = 2;//找回密码获取验证码标识
	
	public static final int CodeTypeByBind = 3; //绑定手机，获取验证码
	
	public static final int CODE_TYPE_PHONE_AUTH = 4;//手机验证码登录
}
