package com.sohu.sce.api.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One running instance of an app: its name and the ip it runs on.
 */
@XmlRootElement(name = "appInstance")
@XmlAccessorType(XmlAccessType.FIELD)
public class AppInstance {

	/**
	 * With FIELD access JAXB fills name and ip from the child elements of appInstance.
	 */
	private String name;

	private String ip;

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}
}
