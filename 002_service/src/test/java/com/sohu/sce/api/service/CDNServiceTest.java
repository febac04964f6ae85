package com.sohu.sce.api.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sohu.sce.api.model.Credentials;
import com.sohu.sce.api.service.impl.CDNServiceImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import stubs.StandIns;

public class CDNServiceTest {

	private final byte[] bytes = "body { color: red }".getBytes();

	private CDNService cdn;

	@Before
	public void startApi() throws Exception {
		StandIns standIns = new StandIns(new File("../stubs/data.yaml"));
		// A new store each time means the first delete in the delete test finds only the file that
		// test uploaded.
		standIns.store = Files.createTempDirectory("cdn").toFile();
		cdn = new CDNServiceImpl(new Credentials("1002", "worker-secret"));
		cdn.setEndPoint("http://127.0.0.1:" + standIns.api.start(0) + "/");
	}

	@Test
	public void uploadReturnsTheLocationOfTheBytes() throws Exception {
		String location = cdn.upload("1002", "site.css", new ByteArrayInputStream(bytes));
		assertArrayEquals(bytes, Files.readAllBytes(Paths.get(location)));
	}

	@Test
	public void deleteIsTrueForAFileThenFalseOnceItIsGone() {
		cdn.upload("1002", "site.css", new ByteArrayInputStream(bytes));
		assertTrue(cdn.delete("1002", "site.css"));
		// A second delete of the same name gives false rather than an exception.
		assertFalse(cdn.delete("1002", "site.css"));
	}
}
