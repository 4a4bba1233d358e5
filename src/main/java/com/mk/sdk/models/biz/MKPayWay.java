/*
 * Holds no server numbers itself, so the payWay code is translated wherever the reply is read.
 */
package com.mk.sdk.models.biz;

/**
 * 支付方式: 服务器 payWay 2 为 PayWayByWFT, 3 为 PayWayByIAPPPAY
 */
public enum MKPayWay {
	PayWayByWFT,
	PayWayByIAPPPAY
}
