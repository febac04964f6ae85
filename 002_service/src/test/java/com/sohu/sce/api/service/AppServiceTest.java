package com.sohu.sce.api.service;

import static org.junit.Assert.assertEquals;

import com.sohu.sce.api.model.AppInfo;
import com.sohu.sce.api.model.AppInstance;
import com.sohu.sce.api.model.Credentials;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandIns;

public class AppServiceTest {

	private static AppService service;

	@BeforeClass
	public static void startApi() throws Exception {
		int port = new StandIns(new File("../stubs/data.yaml")).api.start(0);
		// The field is static so that the @BeforeClass method can set it once, and both tests
		// share its endpoint.
		service = ServiceFactory.getInstance();
		service.setEndPoint("http://127.0.0.1:" + port + "/");
	}

	@Test
	public void getAppInfoReadsTheAppAndRefusesAWrongSecret() {
		AppInfo info = service.getAppInfo(new Credentials("1001", "shop-secret"), "1001");
		assertEquals("shop web running", info.getName() + " " + info.getType() + " " + info.getStatus());
		try {
			service.getAppInfo(new Credentials("1001", "wrong"), "1001");
			// This line is reached only if the call returned, so a wrong secret that is accepted
			// fails the test instead of passing silently.
			throw new AssertionError("a wrong secret was accepted");
		} catch (UniformInterfaceException e) {
			assertEquals(401, e.getResponse().getStatus());
		}
	}

	@Test
	public void findInstancesReadsTheInstancesWithTheirIps() {
		// findInstances takes the app id as a number, while getAppInfo takes it as a string.
		List<AppInstance> instances = service.findInstances(new Credentials("1001", "shop-secret"), 1001);
		assertEquals(2, instances.size());
		assertEquals("shop-2 192.0.2.12", instances.get(1).getName() + " " + instances.get(1).getIp());
	}
}
