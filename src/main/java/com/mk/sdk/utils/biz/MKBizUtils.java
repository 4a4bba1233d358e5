/*
 * Collects business helpers: two logging methods, each gated by its own flag in MkConstant, a
 * secure random alphanumeric string builder, and a reader for application meta-data.
 */
package com.mk.sdk.utils.biz;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.mk.sdk.common.MkConstant;

import java.security.SecureRandom;

/**
 * 业务工具: 私有/管理器日志、随机串、读取 manifest 渠道参数
 */
public class MKBizUtils {

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Uses its own flag, so private logs can be switched on or off separately from MkLog, while
	 * sharing its tag.
	 */
	public static void mkPrivateLogE(String msg) {
		if (MkConstant.ISMKPRIVATELOG) {
			Log.e(MkConstant.MKLOGTAG, String.valueOf(msg));
		}
	}

	public static void mkManagerLogE(String msg) {
		if (MkConstant.ISMKMANAGERLOG) {
			Log.e(MkConstant.MKLOGTAG, String.valueOf(msg));
		}
	}

	/**
	 * 长度为 len 的字母数字随机串
	 */
	public static String getRandomString(int len) {
		StringBuilder builder = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			// Each character is picked uniformly from 62 letters and digits with SecureRandom; len
			// 0 gives "" and a negative len throws NegativeArraySizeException from the
			// StringBuilder.
			builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return builder.toString();
	}

	/**
	 * manifest &lt;application&gt; meta-data 中 key 的值 (数字也转成字符串), 没有时为 ""
	 */
	public static String getChannelFromApk(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Checking get(key) for null makes an absent key return "" and not the text "null".
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
