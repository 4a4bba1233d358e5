/*
 * Groups the callback interfaces through which the manager calls answer. Each extends
 * IMKBaseCallback, so MKBaseManager.post reports server errors, malformed replies and network
 * failures in the same way. The shape of each success method depends on what that endpoint's data
 * carries.
 */
package com.mk.sdk.manager.api.callback;

import com.mk.sdk.models.biz.MKPayWay;
import com.mk.sdk.models.respone.MKInitResponeModel;
import com.mk.sdk.models.respone.MKUsersResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MKUsersManager / MKPayManager 的回调. 每个接口都有 managerFail(错误信息).
 */
public class MKCallback {

	/**
	 * Receives the server's errorMsg, or a fixed data-error or network message from MKBaseManager.
	 */
	public interface IMKBaseCallback {
		void managerFail(String msg);
	}

	public interface IMKInitCallback extends IMKBaseCallback {
		void initSuccess(MKInitResponeModel initResponeModel);
	}

	public interface IMKInstallCallback extends IMKBaseCallback {
		void installSuccess();
	}

	public interface IMKLoginCallback extends IMKBaseCallback {
		/**
		 * Used by login, registration and auto-login alike.
		 */
		void loginSuccess(MKUsersResponse usersData);
	}

	public interface IMKFloatPushCallback extends IMKBaseCallback {
		void onSuccess(String jsonStr);
	}

	public interface IMKGetVerifyCodeCallback extends IMKBaseCallback {
		void getVerifyCodeSuccess(String msg);
	}

	public interface IMKVerifyCodeCallback extends IMKBaseCallback {
		void verifyCodeSuccess();
	}

	public interface IMKResetPasswordCallback extends IMKBaseCallback {
		void resetSuccess(String msg);
	}

	public interface IMKGerAccountCallback extends IMKBaseCallback {
		/**
		 * Receives the account and password read from the reply's data.
		 */
		void onSuccess(String acc, String pwd);
	}

	public interface IMKRealNameVerifyCallback extends IMKBaseCallback {
		void verifySuccess(String msg, JSONObject object);
	}

	public interface IMKSearchAccountCallback extends IMKBaseCallback {
		/**
		 * Receives an empty string when the account has no bound phone.
		 */
		void searchSuccess(String phone);
	}

	public interface IMKGetPayWayCallback extends IMKBaseCallback {
		void getPayWaySuccess(MKPayWay payWay);
	}

	public interface IMKCreateOrderCallback extends IMKBaseCallback {
		void createOrderSuccess(String payInfo);

		/**
		 * A second outcome besides success and managerFail, carrying a status code and the
		 * server's message.
		 */
		void noRealNameTip(int status, String errorMsg);
	}

	public interface IMKgetOrderStatus extends IMKBaseCallback {
		void getOrderStatusSuccess(JSONArray jsonArray);
	}
}
