package com.sohu.sce.api.service;

import com.sohu.sce.api.vo.AppInfo;

/**
 * Contract for calling the SCE API; the endpoint can be changed after construction.
 */
public interface SceService {

    /**
     * change end point
     * @param endPoint
     */
    public void setEndPoint(String endPoint);

    /**
     * get appinfo
     * @param appId
     * @return
     */
    public AppInfo getAppInfo(String appId);
}
