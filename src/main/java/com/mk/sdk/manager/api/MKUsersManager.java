/*
 * Wraps each user endpoint in one static call. request builds an MKUsersRequest that carries only
 * the method name, the call sets its own fields, and MKBaseManager.post signs the request, sends
 * it and checks the reply. On errorCode 0 a result handler turns data or errorMsg into the
 * matching MKCallback method. Shared handlers cover login-type replies (MKUsersResponse), message
 * replies and log-only reports. The common fields, including the saved token, are read when each
 * request is built.
 */
package com.mk.sdk.manager.api;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.mk.sdk.common.MkConstant;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.models.request.MKUsersRequest;
import com.mk.sdk.models.respone.MKInitResponeModel;
import com.mk.sdk.models.respone.MKUsersResponse;
import com.mk.sdk.utils.MKSharedPreferencesUtils;
import com.mk.sdk.utils.biz.MKBizUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关接口. 每个调用建一个 MKUsersRequest (公共字段 + 本接口字段), 签名后 POST 到 MKSERVER_URL,
 * errorCode 0 为成功, 否则 managerFail(errorMsg).
 */
public class MKUsersManager extends MKBaseManager {

	public static void init(final MKCallback.IMKInitCallback initCallback) {
		MKBizUtils.mkPrivateLogE("MKUsersManager init");
		// The whole data object is parsed into MKInitResponeModel; a reply without data ends in
		// managerFail.
		post(request(MkConstant.MK_INIT_METHOD), initCallback, new IMKResultHandler() {
			@Override
			public void onSuccess(JSONObject result) throws JSONException {
				initCallback.initSuccess(new Gson().fromJson(result.getJSONObject("data").toString(), MKInitResponeModel.class));
			}
		});
	}

	public static void install(final MKCallback.IMKInstallCallback installCallback) {
		post(request(MkConstant.MK_INSTALL_METHOD), installCallback, new IMKResultHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				// Only errorCode is checked; data is not read.
				installCallback.installSuccess();
			}
		});
	}

	/**
	 * loginType: 1 账号/游客 (account, password), 4 短信 (phone, sms), 7 一键登录 (token)
	 */
	public static void login(String account, String password, String phone, String sms, String token, int loginType, final MKCallback.IMKLoginCallback loginCallback) {
		// Every field is set even when its argument is null, and null fields are left out of the
		// signed parameters, so callers pass null for fields their loginType does not use.
		MKUsersRequest request = request(MkConstant.MK_LOGIN_METHOD);
		request.setAccount(account);
		request.setPassword(password);
		request.setPhone(phone);
		request.setCode(sms);
		request.setOneKeyToken(token);
		request.setLoginType(loginType);
		// On success, usersHandler delivers data as an MKUsersResponse; registerUser and autoLogin
		// share the same handler.
		post(request, loginCallback, usersHandler(loginCallback));
	}

	/**
	 * loginType: 1 账号, 2 手机号, 3 游客
	 */
	public static void registerUser(String account, String password, String phone, String sms, int loginType, final MKCallback.IMKLoginCallback loginCallback) {
		MKUsersRequest request = request(MkConstant.MK_REGISTER_METHOD);
		request.setAccount(account);
		request.setPassword(password);
		request.setPhone(phone);
		request.setCode(sms);
		request.setLoginType(loginType);
		// Handles the reply the same way as login; registration has no one-key token.
		post(request, loginCallback, usersHandler(loginCallback));
	}

	/**
	 * 用保存的 token (公共字段) 免密登录
	 */
	public static void autoLogin(final MKCallback.IMKLoginCallback loginCallback) {
		// Sends no fields of its own; the saved token in the common fields identifies the session.
		post(request(MkConstant.MK_AUTO_METHOD), loginCallback, usersHandler(loginCallback));
	}

	/**
	 * 缓存登录信息, 下次打开登录页 / 自动登录时使用
	 */
	public static void saveLoginInfo(Activity activity, String account, String password, int loginType) {
		MKSharedPreferencesUtils.setParam(activity, "username", account);
		MKSharedPreferencesUtils.setParam(activity, "password", password);
		MKSharedPreferencesUtils.setParam(activity, "loginType", Integer.valueOf(loginType));
		// MkSDK.login checks this flag, together with a saved token, before it tries auto-login;
		// this method does not write the token.
		MKSharedPreferencesUtils.setParam(activity, "isAutoLogin", Boolean.TRUE);
	}

	public static void floatWinPush(final MKCallback.IMKFloatPushCallback floatPushCallback) {
		post(request(MkConstant.MK_WEB_FLOAT), floatPushCallback, new IMKResultHandler() {
			@Override
			public void onSuccess(JSONObject result) throws JSONException {
				// The data object is passed on as JSON text, not parsed.
				floatPushCallback.onSuccess(result.getJSONObject("data").toString());
			}
		});
	}

	/**
	 * codeType: 1 注册, 2 找回密码, 3 绑定手机, 4 短信登录
	 */
	public static void getVerifyCode(String phone, int codeType, final MKCallback.IMKGetVerifyCodeCallback verifyCodeCallback) {
		MKUsersRequest request = request(MkConstant.MK_GETVERIFYCODE_METHOD);
		request.setPhone(phone);
		request.setCodeType(codeType);
		post(request, verifyCodeCallback, new IMKResultHandler() {
			@Override
			public void onSuccess(JSONObject result) throws JSONException {
				// On success the server's errorMsg text is passed on as the message to show.
				verifyCodeCallback.getVerifyCodeSuccess(result.getString("errorMsg"));
			}
		});
	}

	/**
	 * 提交验证码, method 为接口名 (如 bindPhoneVerifyCode)
	 */
	public static void verifyCode(String phone, String code, String method, final MKCallback.IMKVerifyCodeCallback verifyCodeCallback) {
		// The method name is whatever the caller passes, so one call serves any verify-code
		// endpoint.
		MKUsersRequest request = request(method);
		request.setPhone(phone);
		request.setCode(code);
		post(request, verifyCodeCallback, new IMKResultHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				verifyCodeCallback.verifyCodeSuccess();
			}
		});
	}

	public static void resetPassword(String phone, String code, String newPwd, final MKCallback.IMKResetPasswordCallback resetPasswordCallback) {
		MKUsersRequest request = request(MkConstant.MK_RESETPASSWORD_METHOD);
		request.setPhone(phone);
		request.setCode(code);
		request.setNewPassword(newPwd);
		// On success messageHandler passes on errorMsg; setPassword uses the same handler.
		post(request, resetPasswordCallback, messageHandler(resetPasswordCallback));
	}

	/**
	 * 给没有密码的账号设置密码
	 */
	public static void setPassword(String newPassword, final MKCallback.IMKResetPasswordCallback resetPasswordCallback) {
		MKUsersRequest request = request(MkConstant.MK_SET_PASSWORD);
		// Only the new password is sent; the common token identifies the account.
		request.setNewPassword(newPassword);
		post(request, resetPasswordCallback, messageHandler(resetPasswordCallback));
	}

	/**
	 * 服务器推荐的账号和密码
	 */
	public static void getCommAccount(final MKCallback.IMKGerAccountCallback accountCallback) {
		post(request(MkConstant.MK_GET_ACCOUNT), accountCallback, new IMKResultHandler() {
			@Override
			public void onSuccess(JSONObject result) throws JSONException {
				JSONObject data = result.getJSONObject("data");
				// Both keys are required; if either is missing the reply ends in managerFail as a
				// data error.
				accountCallback.onSuccess(data.getString("account"), data.getString("password"));
			}
		});
	}

	/**
	 * 查询账号绑定的手机号 (没有绑定时为空串)
	 */
	public static void searchAccount(String account, final MKCallback.IMKSearchAccountCallback searchAccountCallback) {
		MKUsersRequest request = request(MkConstant.MK_SEARCH_ACCOUNT);
		request.setAccount(account);
		post(request, searchAccountCallback, new IMKResultHandler() {
			@Override
			public void onSuccess(JSONObject result) throws JSONException {
				// optString returns an empty string when phone is absent, but data itself must be
				// present.
				searchAccountCallback.searchSuccess(result.getJSONObject("data").optString("phone"));
			}
		});
	}

	/**
	 * 实名认证, 成功时回调 errorMsg 与 data (含 isLogin)
	 */
	public static void realNameVerify(Context context, String realName, String idCard, final MKCallback.IMKRealNameVerifyCallback realNameVerifyCallback) {
		MKUsersRequest request = request(MkConstant.MK_REALNAME_METHOD);
		request.setRealName(realName);
		request.setIdCard(idCard);
		post(request, realNameVerifyCallback, new IMKResultHandler() {
			@Override
			public void onSuccess(JSONObject result) throws JSONException {
				// The caller receives both errorMsg and the whole data object.
				realNameVerifyCallback.verifySuccess(result.getString("errorMsg"), result.getJSONObject("data"));
			}
		});
	}

	/**
	 * 上报角色信息, 结果只记日志
	 */
	public static void reportRole(String event, String roleJson) {
		MKUsersRequest request = request(MkConstant.MK_REPORTROLE_METHOD);
		request.setEvent(event);
		request.setRoleInfo(roleJson);
		// The label includes the event, so log lines for different events can be told apart.
		post(request, logCallback("reportRole " + event), logHandler("reportRole " + event));
	}

	/**
	 * 在线心跳, 结果只记日志
	 */
	public static void onlineHeart() {
		// Sends only the common fields, and the outcome is only logged.
		post(request(MkConstant.MK_HEAT_TRACKING), logCallback("onlineHeart"), logHandler("onlineHeart"));
	}

	/**
	 * Sets only the method; the base constructor has already filled in the common fields.
	 */
	private static MKUsersRequest request(String method) {
		MKUsersRequest request = new MKUsersRequest();
		request.setMethod(method);
		return request;
	}

	private static IMKResultHandler usersHandler(final MKCallback.IMKLoginCallback loginCallback) {
		return new IMKResultHandler() {
			@Override
			public void onSuccess(JSONObject result) throws JSONException {
				// Gson maps the data object onto MKUsersResponse by field name.
				loginCallback.loginSuccess(new Gson().fromJson(result.getJSONObject("data").toString(), MKUsersResponse.class));
			}
		};
	}

	private static IMKResultHandler messageHandler(final MKCallback.IMKResetPasswordCallback resetPasswordCallback) {
		return new IMKResultHandler() {
			@Override
			public void onSuccess(JSONObject result) throws JSONException {
				// The server's errorMsg is used as the success message.
				resetPasswordCallback.resetSuccess(result.getString("errorMsg"));
			}
		};
	}

	private static MKCallback.IMKBaseCallback logCallback(final String name) {
		return new MKCallback.IMKBaseCallback() {
			@Override
			public void managerFail(String msg) {
				// For example, name onlineHeart with message m logs "onlineHeart 失败: m".
				MKBizUtils.mkManagerLogE(name + " 失败: " + msg);
			}
		};
	}

	private static IMKResultHandler logHandler(final String name) {
		return new IMKResultHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				MKBizUtils.mkManagerLogE(name + " 成功");
			}
		};
	}
}
