/*
 * Writes debug, info and error logs under one tag, gated by a single flag.
 */
package com.mk.sdk.utils;

import android.util.Log;

import com.mk.sdk.common.MkConstant;

/**
 * SDK 日志, 标签 MKLOGTAG, 只在 ISMKLOG 打开时输出; 消息可以为 null
 */
public class MkLog {

    public static void d(String msg) {
        if (MkConstant.ISMKLOG) {
            // String.valueOf turns a null message into "null", since android.util.Log throws on a
            // null message.
            Log.d(MkConstant.MKLOGTAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (MkConstant.ISMKLOG) {
            Log.i(MkConstant.MKLOGTAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (MkConstant.ISMKLOG) {
            Log.e(MkConstant.MKLOGTAG, String.valueOf(msg));
        }
    }

    public static void e(String msg, Throwable tr) {
        if (MkConstant.ISMKLOG) {
            // Passes the throwable so its stack trace is logged after the message.
            Log.e(MkConstant.MKLOGTAG, String.valueOf(msg), tr);
        }
    }
}
