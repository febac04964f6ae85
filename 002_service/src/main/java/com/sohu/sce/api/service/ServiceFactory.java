/*
 * Lazily creates one shared AppServiceImpl on the first call; synchronization keeps concurrent
 * first calls from creating two.
 */
package com.sohu.sce.api.service;

import com.sohu.sce.api.service.impl.AppServiceImpl;

public class ServiceFactory {
	private static AppService service;
	
	public synchronized static AppService getInstance() {
		if (service == null) {
			service = new AppServiceImpl();
		}
		return service;
	}
	
}
