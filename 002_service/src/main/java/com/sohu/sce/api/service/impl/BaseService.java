/*
 * Holds the Jersey client, root resource and endpoint shared by the service implementations, plus
 * a static GMT formatter that they clone per request. The constructor builds the client against
 * DEFAULT_ENDPOINT, and subclasses rebuild it after changing endPoint.
 */
package com.sohu.sce.api.service.impl;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseService {

	public static final String DEFAULT_ENDPOINT = "http://service-api.example/";
	/**
	 * Shared static formatter; SimpleDateFormat is not thread-safe, so each request formats with
	 * its own clone.
	 */
	public static SimpleDateFormat  sdf = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss", Locale.US);

	static {
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	protected Client client;
	protected WebResource resource;
	protected String endPoint = DEFAULT_ENDPOINT;

	public BaseService() {
		this.buildClient();
	}

	public void buildClient() {
		ClientConfig clientConfig = new DefaultClientConfig();
		// Enables Jersey's POJO mapping so JSON bodies map to plain objects.
		clientConfig.getFeatures().put(
				"com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);
		client = Client.create(clientConfig);
		resource = client.resource(endPoint);
	}

}
