/*
 * Reads an app's details and instance list over HTTP through the inherited Jersey client,
 * expecting XML. Each call first checks the credentials and builds the path from the app id. It
 * then stamps a GMT Date header and adds an Authorization header "SCE <appId>:<signature>",
 * computed by Signer.sign from the method, the secret, the path without its "api/" prefix, and
 * that date. To reach a non-default host, call setEndPoint before making requests.
 */
package com.sohu.sce.api.service.impl;

import com.sohu.sce.api.model.AppInfo;
import com.sohu.sce.api.model.AppInstance;
import com.sohu.sce.api.model.Credentials;
import com.sohu.sce.api.service.AppService;
import com.sohu.sce.api.util.Signer;
import com.sohu.sce.api.util.exception.ApplicationException;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;

public class AppServiceImpl extends BaseService implements AppService {

	private static final String GET_APP_INFO_PATH = "api/appinfo/";
	private static final String FIND_APP_INSTANCES_PATH = "api/appInst/";

	/**
	 * 查询应用详情
	 */
	public AppInfo getAppInfo(Credentials credentials, String appId) {
		// Credentials must carry both an app id and a secret; otherwise an ApplicationException is
		// thrown before any network call.
		if (credentials == null || credentials.getAppId() == null || credentials.getAppSecret() == null) {
				throw new ApplicationException("credentials can not empty");
		}
		String path = new StringBuilder(GET_APP_INFO_PATH).append(appId)
				.toString();
		WebResource.Builder builder = resource.path(path).accept("application/xml");
		String date = ((SimpleDateFormat) sdf.clone()).format(new Date());
		// The signed string itself is sent, so the Date header and the signature agree.
		builder.header(HttpHeaders.DATE, date);
		MultivaluedMap<String, String> headers = new MultivaluedMapImpl();
		// The signer's header map holds only Date, so that is the one header fed into the
		// signature.
		headers.putSingle(HttpHeaders.DATE, date);
		// replaceFirst removes everything up to and including the first "api/", so
		// "api/appinfo/42" is signed as "appinfo/42".
		builder.header(HttpHeaders.AUTHORIZATION, new StringBuilder("SCE ")
				.append(credentials.getAppId())
				.append(":")
				.append(Signer.sign(HttpMethod.GET, credentials.getAppSecret(),
						path.replaceFirst(".*?api/", ""), headers)).toString());
		return builder.get(AppInfo.class);

	}

	/**
	 * 查询应用实例
	 */
	public List<AppInstance> findInstances(Credentials credentials, Integer appId) {
		if (credentials == null || credentials.getAppId() == null || credentials.getAppSecret() == null) {
			throw new ApplicationException("credentials can not empty");
	}
		String path = new StringBuilder(FIND_APP_INSTANCES_PATH)
				.append(appId).toString();
		WebResource.Builder builder = resource.path(path).accept("application/xml");
		String date = ((SimpleDateFormat) sdf.clone()).format(new Date());
		builder.header(HttpHeaders.DATE, date);
		MultivaluedMap<String, String> headers = new MultivaluedMapImpl();
		headers.putSingle(HttpHeaders.DATE, date);
		builder.header(HttpHeaders.AUTHORIZATION, new StringBuilder("SCE ")
				.append(credentials.getAppId())
				.append(":")
				.append(Signer.sign(HttpMethod.GET, credentials.getAppSecret(),
						path.replaceFirst(".*?api/", ""), headers)).toString());
		// The anonymous subclass keeps the List<AppInstance> type argument at runtime, so the
		// response can be unmarshalled into a typed list.
		GenericType<List<AppInstance>> genericType = new GenericType<List<AppInstance>>() {
		};
		return builder.get(genericType);
	}

	public void setEndPoint(String endPoint) {
		if (!endPoint.contains("://")) {
			endPoint = new StringBuilder("https://").append(endPoint).toString();
		}
		this.endPoint = endPoint;
		// The client must be rebuilt because resource was bound to the old endpoint when it was
		// created.
		this.buildClient();
	}

}
