package com.sohu.sce.api.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The appinfo answer, with the fields of {@link com.sohu.sce.api.vo.AppInfo}.
 */
@XmlRootElement(name = "appInfo")
public class AppInfo extends com.sohu.sce.api.vo.AppInfo {
}
