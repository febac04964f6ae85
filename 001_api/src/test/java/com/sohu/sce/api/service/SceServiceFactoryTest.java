package com.sohu.sce.api.service;

import com.sohu.sce.api.util.exception.ApplicationException;
import com.sohu.sce.api.vo.Credentials;

import org.junit.Test;

public class SceServiceFactoryTest {

	@Test(expected = ApplicationException.class)
	public void refusesCredentialsWithoutSecret() {
		SceServiceFactory.getInstance(new Credentials("1001", null));
	}

	@Test(expected = ApplicationException.class)
	public void refusesCredentialsWithoutId() {
		SceServiceFactory.getInstance(new Credentials(null, "secret"));
	}
}
