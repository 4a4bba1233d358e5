/*
 * Parameter model for the pay endpoints; each field name is sent as the parameter name, alongside
 * the common fields from MKBaseRequest. Setters take int but store Integer, so a field once set is
 * always sent, even as 0, while fields never set stay out of the signed map.
 */
package com.mk.sdk.models.request;

/**
 * 支付接口参数(getPayWay / createOrder / getOrderStatus). 数字字段用 Integer, 未设置的字段为 null, Gson 不会发送.
 */
public class MKPayRequest extends MKBaseRequest {

	private Integer totalFee;
	private String serverId;
	private String serverName;
	private String productId;
	private String roleId;
	private String roleName;
	private String productName;
	private String productDescription;
	/**
	 * Sent under the parameter name cpOrderId.
	 */
	private String cpOrderId;
	private String customInfo;
	private Integer payWay;
	private Integer payType;
	/**
	 * All ids travel in one string field, in whatever format the caller builds.
	 */
	private String orderIds;

	/**
	 * Null until setTotalFee is called.
	 */
	public Integer getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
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

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setOrderIds(String orderIds) {
		this.orderIds = orderIds;
	}
}
