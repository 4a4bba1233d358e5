/*
 * MkSDK uses this for init and auto-login; init ignores state, while login treats any non-zero
 * state as failure.
 */
package com.mk.sdk.inf;

import java.util.Map;

/**
 * 通用请求回调: state 0 成功, 1 失败; data 目前总是 null
 */
public interface IMkRequestCallback {
    void onRequestCallback(int state, String msg, Map<String, Object> data);
}
