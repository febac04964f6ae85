package com.sohu.sce.api.model;

/**
 * The caller's app id and secret, as the services of this module take them.
 */
public class Credentials extends com.sohu.sce.api.vo.Credentials {

	/**
	 * Only hands both values to the vo type; it adds no state of its own.
	 */
	public Credentials(String appId, String appSecret) {
		super(appId, appSecret);
	}
}
