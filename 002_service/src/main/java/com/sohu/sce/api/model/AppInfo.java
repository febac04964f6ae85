package com.sohu.sce.api.model;

import javax.xml.bind.annotation.XmlType;

/**
 * The appinfo answer, with the fields of {@link com.sohu.sce.api.vo.AppInfo}. It is no root
 * element of its own, so JAXB reads the appInfo root as this declared type.
 */
@XmlType(name = "serviceAppInfo")
public class AppInfo extends com.sohu.sce.api.vo.AppInfo {
}
