/*
 * Fetches an app's information over HTTP as XML and signs each request with the stored
 * credentials. The implicit superclass constructor has already bound the resource to the default
 * endpoint.
 */
package com.sohu.sce.api.service.impl;

import com.sohu.sce.api.util.Signer;
import com.sohu.sce.api.vo.AppInfo;
import com.sohu.sce.api.vo.Credentials;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

public class SceServiceImpl extends BaseSceService {

    private Credentials credentials;

    private final static String GET_APP_INFO_PATH = "api/appinfo/";

    public SceServiceImpl(Credentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public AppInfo getAppInfo(String appId) {
        String path =GET_APP_INFO_PATH + appId;
        WebResource.Builder builder = resource.path(path).accept(MediaType.APPLICATION_XML);
        String date = ((SimpleDateFormat) sdf.clone()).format(new Date());
        builder.header("Date", date);

        // Only Date goes into the signed map, so the Content-MD5 and Content-Type lines of the
        // signed text stay empty.
        MultivaluedMap<String,String> headerParams = new MultivaluedMapImpl();
        headerParams.putSingle("Date",date);
        // The signed resource drops everything up to and including the first "api/", so the path
        // "api/appinfo/42" is signed as "appinfo/42".
        builder.header("Authorization",
                "SCE " + credentials.getAppId() + ":" + Signer.sign("GET", credentials.getAppSecret(),path.replaceFirst(".*?api/",""), headerParams));
        return builder.get(AppInfo.class);
    }
}
