/*
 * Base of every request model. The constructor fills in the common parameters from MkSDK, the app
 * and saved preferences, and subclasses add their own fields. MKBaseManager.post then sets
 * randomStr, serializes the object with Gson, and passes the resulting map to getSignWith, which
 * returns signed HTTP parameters.
 */
package com.mk.sdk.models.request;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.mk.sdk.MkSDK;
import com.mk.sdk.common.MkConstant;
import com.mk.sdk.utils.MKSharedPreferencesUtils;
import com.mk.sdk.utils.MkUtil;
import com.mk.sdk.utils.UsLocalSaveHelper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 所有请求的公共字段(字段名即参数名). Gson 转成 Map 后由 getSignWith 签名.
 * 参数按键名排序发出: appVersion/deviceId/gameId 排在 method 之前, randomStr/sdkVersion/sign/spkgId/token 在其后,
 * 这样 MKHttp 才能从 params.toString() 里取出 "&method=xxx&".
 */
public class MKBaseRequest {

	private String appVersion;
	private String deviceId;
	private String gameId;
	private String sdkVersion;
	private String spkgId;
	private String token;
	private String method;
	private String randomStr;

	public MKBaseRequest() {
		// Needs MkSDK.onCreate or init to have stored the Activity first.
		Activity context = MkSDK.getInstance().getContext();
		appVersion = MkUtil.getAppVersionName(context);
		deviceId = UsLocalSaveHelper.getInstance().getDeviceOaid();
		gameId = MkSDK.getInstance().getSubGameId();
		sdkVersion = MkConstant.MKSDKVERSION;
		spkgId = MkSDK.getInstance().getSpkgId();
		// Read once here, so the request carries the token saved when it was built, or an empty
		// string if none is saved.
		token = (String) MKSharedPreferencesUtils.getParam(context, "token", "");
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setRandomStr(String randomStr) {
		this.randomStr = randomStr;
	}

	/**
	 * 按键名排序拼成 k1=v1&k2=v2… 再接上 MIYUE, 取 MD5 (32 位小写) 作为 sign; 返回含全部参数和 sign 的 RequestParams
	 */
	public RequestParams getSignWith(Map<String, String> map) {
		// TreeMap sorts keys by String comparison, which is case-sensitive.
		Map<String, String> sorted = new TreeMap<String, String>(map);
		StringBuilder builder = new StringBuilder();
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			// For example, {method=login, gameId=5} builds "gameId=5&method=login" before MIYUE is
			// appended.
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
			params.put(entry.getKey(), entry.getValue());
		}
		builder.append(MkConstant.MIYUE);
		// sign is added after the string is built, so it never feeds into its own input.
		params.put("sign", md5(builder.toString()));
		return params;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Signum 1 keeps the digest positive, and %032x pads leading zeros so the result is
			// always 32 hex characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
