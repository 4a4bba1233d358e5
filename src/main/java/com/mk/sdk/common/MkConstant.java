/*
 * Holds the SDK's fixed settings: server addresses, method names sent to the server, storage keys,
 * user-facing error texts, log switches, the version string and local path prefixes. All are
 * static fields set once at class load, so URLs derived from MKSERVER_URL reflect the
 * mk.server.url system property only as it stood at that moment.
 */
package com.mk.sdk.common;

import java.io.File;

public class MkConstant {
	
    /**
     * The mk.server.url system property wins when set, otherwise the default host is used. Setting
     * the property after the class has loaded changes neither this value nor the URLs built on it.
     */
    public static final String MKSERVER_URL = System.getProperty("mk.server.url", "https://sdk.gamesdk.example");

    public static final String MKPAY_URL = MKSERVER_URL + "/api.php/pay/topay";
	
	/**
	 * A literal that is not tied to MKSERVER_URL, so the property override does not reach it.
	 */
	public static final String MKAPI_URL = "https://sdk.gamesdk.example";
	
	// 方法
	public static final String MK_INIT_METHOD = "init";              //初始化
	
	/**
	 * These names are sent as a request's method field, as MKPayManager does through setMethod
	 * before posting to MKSERVER_URL, so each must match what the server expects.
	 */
	public static final String MK_GETUSERINFO_METHOD = "getUserInfo";//获取用户信息

	public static final String MK_LOGIN_METHOD = "login";            //登录接口
	
	public static final String MK_INSTALL_METHOD = "install";        //安装

	public static final String MK_HEAT_TRACKING = "onlineHeart";  //心跳包

	public static final String MK_AUTO_METHOD = "autoLogin";  //自动登陆

	public static final String MK_REPORTROLE_METHOD = "reportRole";  //提交角色信息
	
	public static final String MK_GETPAYWAY_METHOD = "getPayWay"; //获取支付方式
	
	public static final String MK_CREATEORDER_METHOD = "createOrder";//创建订单
	
	public static final String MK_GETORDERSTATUS_METHOD = "getOrderStatus"; //获取订单状态
	
	public static final String MK_REALNAME_METHOD = "verifyIdCard"; //实名认证
	
	public static final String MK_REGISTER_METHOD = "register";        //用户注册
	
	public static final String MK_RESETPASSWORD_METHOD = "resetPassword"; //重置密码
	
	public static final String MK_GETVERIFYCODE_METHOD = "getVerifyCode"; //获取验证码
	
	public static final String MK_SENDHEARTBEAT_METHOD = "sendHeartbeat"; //发送心跳
	
	public static final String MK_UPDATEPASSWORD_METHOD = "updatePassword";//更新密码
	
	public static final String MK_EXITGAME_METHOD = "exitGame"; //退出游戏
	
	public static final String MK_BINDPHONEVERIFY_METHOD = "bindPhoneVerifyCode"; //绑定手机发送验证码
	
	public static final String MK_RESETPASSWORDEVERIFY_METHOD = "resetPasswordVerifyCode"; //重置密码发送验证码
	

	public static final String XS_USERAGREEMEN_ADDRESS = "https://sdk.gamesdk.example/webApp/abregister.html";

	/**
	 * Built on MKSERVER_URL and so moved by its override, unlike the fixed XS_USERAGREEMEN_ADDRESS
	 * literal above.
	 */
	public static final String MK_AGREE_URL = MKSERVER_URL+"/web/agree/";
	
	public static final String MK_PRIVACY_URL = MKSERVER_URL+"/Web/pri/";

	public static final String MK_USER_URL = MKSERVER_URL+"/Web/reg/";
	
	public static final String MK_WEB_FLOAT = "floatWinPush";
	
	public static final String MK_WEB_CENTER = "floatWin";
	
	public static final String MK_WEB_CENTER_YHQ = "discount";

	public static final String MK_GET_ACCOUNT ="getUsername";

	public static final String MK_SET_PASSWORD ="setPassword";

	public static final String MK_PhoneTypeToBindPhone ="XS_BindPhone";

	public static final String MK_PhoneTypeToForgetPassword ="XS_ForgetPassword";

	public static final String MK_CodeType ="CodeType";

	public static final String MK_RegisterType ="RegisterType ";

	public static final String MK_SEARCH_ACCOUNT="searchAccount";

	public static final String MK_RegActivity="MK_RegActivity";

    public static final String MK_GAME_ONE_KEY_ID = "MK_GAME_ONE_KEY_ID";

	
	/***************************SharedPreferences key****************/
	
	public static final String KEY_GUEST_USER_NAME = "userName";

	/**
	 * Keys for guest login data in SharedPreferences. Renaming one leaves values saved under the
	 * old key unread.
	 */
	public static final String KEY_GUEST_USER_PWD = "password";
	
	public static final String KEY_GUEST_USER_TIME = "lastLoginTime";
	   
	/***************************SharedPreferences key****************/
	

	
	public static final String MKAPI_NETERRORMESSAGE = "网络异常";
	
	/**
	 * MKPayManager passes MKAPI_NETERRORMESSAGE to managerFail on HTTP failure, and this text when
	 * a response cannot be parsed.
	 */
	public static final String MKAPI_JSONExceptionMessage = "数据异常";

	
	/*********************** 日志相关 **********************/
	
	public static final String MKLOGTAG = "MkSDK"; //log mark tag
	
	public static final Boolean ISMKLOG = false;//测试模式，默认关闭，改为true即可打印log
	
	public static final Boolean ISMKPRIVATELOG = true; //私用日志，默认开启，这个日志主要用来跟进，游戏SDK日志
	
	/**
	 * Copied from ISMKPRIVATELOG, so changing that flag switches both.
	 */
	public static final Boolean ISMKMANAGERLOG = ISMKPRIVATELOG; // 管理器日志，跟随ISMKPRIVATELOG的值
	
	public static final String MKSDKVERSION = "4.0.1";
	

	/**********************critical info ******************************/
	
	public static final String DESKEY = "CHANGEME";

	public static final String MIYUE = "YOUR_SIGN_SECRET"; 
	/**********************critical info ******************************/

	
	//根目录路径
	public static final String ROOT_PATH = "MkGameSDK_Test" + File.separator;
	
	//sdk所有文件根目录
	public static final String PLATFORM_PATH = ROOT_PATH + File.separator + "platform" + File.separator;
}
