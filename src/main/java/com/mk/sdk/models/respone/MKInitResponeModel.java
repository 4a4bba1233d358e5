/*
 * Holds the data of the init response as parsed by Gson, with read-only getters and no setters.
 * Gson fills the fields by their names, so an absent key leaves a String or the nested
 * VersionModel null and an int 0.
 */
package com.mk.sdk.models.respone;

/**
 * init 接口 data 的 Gson 模型, 字段名即服务器的 JSON 键名
 */
public class MKInitResponeModel {

	private String shanYanLogin;
	private String shanYanAppid;
	private int greyOut;
	/**
	 * Nested object, so callers must check getVersionModel() for null before reading versionStatus
	 * or downloadUrl.
	 */
	private VersionModel versionModel;
	private String qqGroup;
	private String qqPlayerGroup;
	private String serviceMobile;
	private String WCAccounts;
	private String qqGroupKey;

	public static class VersionModel {
		private int versionStatus;
		private String downloadUrl;

		public int getVersionStatus() {
			return versionStatus;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}
	}

	public String getShanYanLogin() {
		return shanYanLogin;
	}

	public String getShanYanAppid() {
		return shanYanAppid;
	}

	public int getGreyOut() {
		return greyOut;
	}

	public VersionModel getVersionModel() {
		return versionModel;
	}

	public String getQqGroup() {
		return qqGroup;
	}

	public String getQqPlayerGroup() {
		return qqPlayerGroup;
	}

	public String getServiceMobile() {
		return serviceMobile;
	}

	public String getWCAccounts() {
		return WCAccounts;
	}

	public String getQqGroupKey() {
		return qqGroupKey;
	}
}
