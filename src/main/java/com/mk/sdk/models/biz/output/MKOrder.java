/*
 * Plain order the game fills in before calling MkSDK.pay; each field is set and read through its
 * own accessor.
 */
package com.mk.sdk.models.biz.output;

/**
 * CP 下单信息: totalFee 单位为分, orderId 为 CP 自己的订单号
 */
public class MKOrder {

	/**
	 * A whole number of fen, so 648 yuan is 64800.
	 */
	private int totalFee;
	/**
	 * serverId and serverName, with roleId and roleName, describe where in the game the purchase
	 * is made.
	 */
	private String serverId;
	private String serverName;
	private String productId;
	private String roleId;
	private String roleName;
	private String productName;
	private String productDescription;
	/**
	 * The game's own id for this order, separate from any id the server assigns.
	 */
	private String orderId;
	/**
	 * Free text the game supplies with the order.
	 */
	private String customInfo;

	public int getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}
}
