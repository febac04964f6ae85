package com.sohu.sce.api.service;

import static org.junit.Assert.assertEquals;

import com.sohu.sce.api.util.exception.ApplicationException;
import com.sohu.sce.api.vo.AppInfo;
import com.sohu.sce.api.vo.Credentials;

import java.io.File;

import org.junit.Test;

import stubs.StandIns;

public class SceServiceTest {

	/**
	 * A null secret or a null id must fail when the service is made, before any request.
	 */
	@Test(expected = ApplicationException.class)
	public void refusesCredentialsWithoutSecret() {
		SceServiceFactory.getInstance(new Credentials("1001", null));
	}

	@Test(expected = ApplicationException.class)
	public void refusesCredentialsWithoutId() {
		SceServiceFactory.getInstance(new Credentials(null, "secret"));
	}

	@Test
	public void getAppInfoReadsTheAppAtTheEndPointSet() throws Exception {
		int port = new StandIns(new File("../stubs/data.yaml")).api.start(0);
		SceService service = SceServiceFactory.getInstance(new Credentials("1001", "shop-secret"));
		service.setEndPoint("http://127.0.0.1:" + port + "/");
		// App 1002 is read with the credentials of app 1001.
		AppInfo info = service.getAppInfo("1002");
		assertEquals("worker java stopped", info.getName() + " " + info.getType() + " " + info.getStatus());
	}
}
