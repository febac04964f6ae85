/*
 * Declares the client contract for reading an app's details and instances from a configurable
 * endpoint, using caller-supplied credentials.
 */
package com.sohu.sce.api.service;

import com.sohu.sce.api.model.AppInfo;
import com.sohu.sce.api.model.AppInstance;
import com.sohu.sce.api.model.Credentials;

import java.util.List;

public interface AppService {
	public void setEndPoint(String endPoint);
	public AppInfo getAppInfo(Credentials credentials, String appId);
	public List<AppInstance> findInstances(Credentials credentials, Integer appId);
	
}
