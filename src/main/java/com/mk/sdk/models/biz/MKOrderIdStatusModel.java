/*
 * Mutable holder that matches the six columns of the MKOrderStatus table created by
 * MKSQLiteOpenHelper; values are set one at a time.
 */
package com.mk.sdk.models.biz;

/**
 * 本地保存的订单(表 MKOrderStatus 的一行), time 为 Unix 秒
 */
public class MKOrderIdStatusModel {

	private String orderId;
	private String productName;
	/**
	 * A long, so it can hold any 64-bit value from the SQLite integer column.
	 */
	private long time;
	private int count;
	private int totalFee;
	private int status;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
