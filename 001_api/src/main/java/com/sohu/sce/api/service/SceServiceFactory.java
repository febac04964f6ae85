/*
 * Returns one shared SceService built from the first valid credentials, rejecting credentials that
 * are null or lack an app id or secret. Later calls get that same instance and ignore the
 * credentials they pass.
 */
package com.sohu.sce.api.service;

import com.sohu.sce.api.service.impl.SceServiceImpl;
import com.sohu.sce.api.util.exception.ApplicationException;
import com.sohu.sce.api.vo.Credentials;

public class SceServiceFactory {

	/** service instance **/
	private static SceService service;

	/**
	 * get a singleton service instance
	 * @param credentials
	 * @return
	 */
	public synchronized static SceService getInstance(Credentials credentials) {
		if (credentials == null || credentials.getAppId() == null || credentials.getAppSecret() == null) {
			throw new ApplicationException("credentials can not empty");
		}
		// The synchronized method keeps concurrent first calls from creating two instances.
		if (service == null) {
			service = new SceServiceImpl(credentials);
		}
		return service;
	}
}
