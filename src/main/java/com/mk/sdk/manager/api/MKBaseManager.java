/*
 * Shared request path for the API managers. post fills in the random string, flattens the request
 * model to a string map, signs it, posts it, and then routes the server's reply. A reply with
 * errorCode 0 goes to the caller's IMKResultHandler. A non-zero code, a malformed reply or a
 * network failure each end in the callback's managerFail with a message.
 */
package com.mk.sdk.manager.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mk.sdk.common.MkConstant;
import com.mk.sdk.manager.api.callback.MKCallback;
import com.mk.sdk.models.request.MKBaseRequest;
import com.mk.sdk.utils.MKHttp;
import com.mk.sdk.utils.biz.MKBizUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理器公共部分: 请求模型 → Gson → Map → getSignWith → MKHttp.asyncHttpPost(MKSERVER_URL),
 * 按 MKPayManager 的方式解析 errorCode / errorMsg / data.
 */
public class MKBaseManager {

	/** errorCode 为 0 时调用, 可读取 data */
	interface IMKResultHandler {
		/**
		 * post catches any JSONException thrown here and reports it through managerFail as a data
		 * error.
		 */
		void onSuccess(JSONObject result) throws JSONException;
	}

	static void post(MKBaseRequest request, final MKCallback.IMKBaseCallback callback, final IMKResultHandler handler) {
		// Set before serialization so the random string is part of the signed map and the sign
		// changes on each call.
		request.setRandomStr(MKBizUtils.getRandomString(10));

		// Gson leaves out null fields and reads numbers back as text, so an Integer loginType of 7
		// is signed and sent as "7".
		Map<String, String> map = new Gson().fromJson(new Gson().toJson(request), new TypeToken<Map<String, String>>() {}.getType());

		MKHttp.asyncHttpPost(MkConstant.MKSERVER_URL, request.getSignWith(map), new MKHttp.IMKHttpCallback() {

			@Override
			public void httpSucceed(JSONObject result) {
				try {
					// A reply without errorCode throws JSONException and is reported as a data
					// error.
					if (result.getInt("errorCode") == 0) {
						handler.onSuccess(result);
					} else {
						callback.managerFail(result.getString("errorMsg"));
					}
				} catch (JSONException e) {
					// data 缺键或类型不符都按数据异常处理
					e.printStackTrace();
					callback.managerFail(MkConstant.MKAPI_JSONExceptionMessage);
				}
			}

			@Override
			public void httpFailed(int errorCode, JSONObject result) {
				// The HTTP code and body are not passed on; every transport failure gives the same
				// network message.
				callback.managerFail(MkConstant.MKAPI_NETERRORMESSAGE);
			}
		});
	}
}
