package com.sohu.sce.api.service.impl;

import com.sohu.sce.api.service.SceService;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseSceService implements SceService {

    /** default endpoint **/
    public final static String DEFAULT_ENDPOINT = "http://api.sce.sohu.com/";

    /** GMT date format for request headers; not thread-safe, so each request formats with a clone **/
    public static SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);

    static {
        // Date headers must be in GMT, so the zone is set once when the class loads.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    protected Client client;

    protected WebResource resource;

    /** endpoint setting **/
    private String endPoint = DEFAULT_ENDPOINT;

    public BaseSceService() {
        // The resource is bound to the endpoint current at construction; setEndPoint rebuilds it.
        buildClient();
    }

    public void buildClient(){
        client = Client.create();
        resource = client.resource(endPoint);
    }

    public void setEndPoint(String endPoint) {
        if (!endPoint.contains("://")) {
            endPoint = "https://" + endPoint;
        }
        this.endPoint = endPoint;
        // Rebuilds the client so later requests use the new endpoint.
        buildClient();
    }
}
