/*
 * Declares uploading a named file stream for an app, deleting it, and setting the endpoint.
 */
package com.sohu.sce.api.service;

import java.io.InputStream;

public interface CDNService {
	public void setEndPoint(String endPoint);
	public String upload(String appId, String fileName, InputStream file);
	public boolean delete(String appId, String fileName);
}
