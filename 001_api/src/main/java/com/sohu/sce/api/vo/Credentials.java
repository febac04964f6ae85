package com.sohu.sce.api.vo;

/**
 * An application's id and secret; every API request is signed with them.
 */
public class Credentials {

	private String appId;

	private String appSecret;

	/**
	 * Takes both values as given, null included; nothing here checks them.
	 */
	public Credentials(String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}
}
