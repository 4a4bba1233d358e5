/*
 * Declares no numeric values itself; the payType numbers are assigned where the enum is used.
 */
package com.mk.sdk.models.biz;

/**
 * 支付菜单: WECHATPAY 对应 payType 1, PayTypeByUnknow 对应 payType 0 (由支付页选择)
 */
public enum MKPayTypeMenu {
	WECHATPAY,
	PayTypeByUnknow
}
