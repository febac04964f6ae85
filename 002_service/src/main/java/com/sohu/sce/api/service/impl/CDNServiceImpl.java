/*
 * Uploads and deletes an app's files under api/cdn/, signing each request with the credentials
 * given to the constructor. Both methods pass the file name as a filename query parameter, stamp a
 * GMT Date header and build an "SCE <appId>:<signature>" Authorization header; upload also feeds
 * Content-Type to the signer.
 */
package com.sohu.sce.api.service.impl;

import com.sohu.sce.api.model.Credentials;
import com.sohu.sce.api.service.CDNService;
import com.sohu.sce.api.util.Signer;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;

public class CDNServiceImpl extends  BaseService implements CDNService {

	private static final String CDN_PATH = "api/cdn/";
	private com.sohu.sce.api.model.Credentials  credentials;

	public CDNServiceImpl(Credentials credentials) {
		// Stored as given and read on every request.
		this.credentials = credentials;
	}

	/**
	 * 上传文件
	 */
	public String upload(String appId, String fileName, InputStream in) {
		String path = new StringBuilder(CDN_PATH).append(appId).toString();
		// The stream becomes the POST body under a form-urlencoded type; the same type is signed
		// below, so header and signature match.
		WebResource.Builder builder = resource.path(path)
				.queryParam("filename", fileName)
				.type("application/x-www-form-urlencoded").entity(in);
		String date = ((SimpleDateFormat) sdf.clone()).format(new Date());
		// Like AppServiceImpl, the signed date itself is sent as the Date header.
		builder.header(HttpHeaders.DATE, date);
		MultivaluedMap<String, String> headers = new MultivaluedMapImpl();
		headers.putSingle(HttpHeaders.DATE, date);
		headers.putSingle(HttpHeaders.CONTENT_TYPE, "application/x-www-form-urlencoded");
		// Only path is signed, without the filename query parameter, so "api/cdn/7" is signed as
		// "cdn/7".
		builder.header(HttpHeaders.AUTHORIZATION, new StringBuilder("SCE ").append(credentials.getAppId())
				.append(":")
				.append(Signer.sign(HttpMethod.POST, credentials.getAppSecret(),
						path.replaceFirst(".*?api/", ""), headers)).toString());
		// Returns the response body as text.
		return builder.post(String.class);

	}

	/**
	 * 删除文件
	 */
	public boolean delete(String appId, String fileName) {
		String path = new StringBuilder(CDN_PATH).append(appId).toString();
		WebResource.Builder builder = resource.path(path)
				.queryParam("filename", fileName)
				.accept("application/json");
		String date = ((SimpleDateFormat) sdf.clone()).format(new Date());
		builder.header(HttpHeaders.DATE, date);
		// Unlike upload, this signed map holds only Date.
		MultivaluedMap<String, String> headers = new MultivaluedMapImpl();
		headers.putSingle(HttpHeaders.DATE, date);
		builder.header(HttpHeaders.AUTHORIZATION, new StringBuilder("SCE ").append(credentials.getAppId())
				.append(":")
				.append(Signer.sign(HttpMethod.DELETE, credentials.getAppSecret(),
						path.replaceFirst(".*?api/", ""), headers)).toString());
		// The JSON response is read as a Boolean.
		return builder.delete(Boolean.class);
	}

	public void setEndPoint(String endPoint) {
		// Same scheme defaulting and client rebuild as AppServiceImpl.setEndPoint.
		if (!endPoint.contains("://")) {
			endPoint = new StringBuilder("https://").append(endPoint).toString();
		}
		this.endPoint = endPoint;
		this.buildClient();
	}

}
