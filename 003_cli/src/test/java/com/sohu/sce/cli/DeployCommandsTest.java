package com.sohu.sce.cli;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class DeployCommandsTest {

	private final Sce sce;

	private final File app;

	/** A user's app folder for app 1001 with one page, as apps:generate leaves it. */
	public DeployCommandsTest() throws Exception {
		sce = new Sce().login();
		app = new File(sce.home, "shop");
		new File(app, "app").mkdirs();
		Files.write(new File(app, "app.yaml").toPath(), "appid: 1001\ninstall: [jetty]\n".getBytes());
		Files.write(new File(app, "app/index.html").toPath(), "hello".getBytes());
	}

	private List<String> deployed(int version) throws Exception {
		List<String> names = new ArrayList<String>();
		// A stored version's path is deploy, the appid, then the version with .zip; for example,
		// version 3 of app 1001 is deploy/1001/3.zip.
		try (ZipFile zip = new ZipFile(new File(sce.standIns.store, "deploy/1001/" + version + ".zip"))) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				names.add(entry.getName());
			}
		}
		return names;
	}

	@Test
	public void deployFromTheAppFolderPostsItsZipAsTheNewCurrentVersion() throws Exception {
		sce.dir = app;
		String out = sce.run("", "deploy");
		assertTrue(out, out.contains("Uploaded shop.zip") && out.contains("%") && out.contains("Version 3 of shop is deployed."));
		// The zip's root holds app.yaml and the app folder, the same layout ZipFileWithTier
		// writes.
		assertTrue(deployed(3).containsAll(Arrays.asList("app.yaml", "app/", "app/index.html")));
		// (?s) lets .* cross line breaks, so the pattern finds a row for version 3 whose last
		// column is true wherever it lies in the output.
		assertTrue(sce.run("", "versions").matches("(?s).*\n3\t\t[^\n]*\ttrue\n.*"));
	}

	@Test
	public void deployWithDirectoryAndVersionDeploysThatVersion() throws Exception {
		// -d names the app folder instead of running inside it, and -v 1 deploys to the existing
		// version 1.
		String out = sce.run("", "apps:deploy", "-d", app.getPath(), "-v", "1");
		assertTrue(out, out.contains("Version 1 of shop is deployed."));
		assertTrue(deployed(1).contains("app/index.html"));
		out = sce.run("", "versions", "--appid", "1001");
		// Version 1 keeps its date and becomes the current one.
		assertTrue(out, out.contains("1\t\t2026-01-05 10:00:00\ttrue\n"));
	}

	@Test
	public void deployWithWarPostsItsFilesUnderAppOnlyForJettyOrResin() throws Exception {
		File war = new File(sce.home, "site.war");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war))) {
			zip.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
			zip.write("<web-app/>".getBytes());
		}
		// app.yaml installs jetty, so the war is accepted and its entries go under app/ in the
		// deployed zip.
		sce.run("", "deploy", "-d", app.getPath(), "--war", war.getPath());
		assertTrue(deployed(3).contains("app/WEB-INF/web.xml"));
		// With install switched to java, the same war is refused before any upload.
		Files.write(new File(app, "app.yaml").toPath(), "appid: 1001\ninstall: [java]\n".getBytes());
		sce.dir = app;
		String out = sce.run("", "deploy", "-w", war.getPath());
		assertTrue(out, out.contains("Please check app.yaml,the property 'install' must be 'jetty|resin'.") && !out.contains("Uploaded"));
	}

	@Test
	public void versionsListsTheVersions() throws Exception {
		String out = sce.run("", "versions", "--appid", "1001");
		assertTrue(out, out.contains("1\t\t2026-01-05 10:00:00\tfalse\n2\t\t2026-02-10 09:30:00\ttrue\n"));
	}

	@Test
	public void versionsAddDeploysTheAppFolderToTheNewVersionOnlyOnYes() throws Exception {
		sce.dir = app;
		// versions:add prints the new version number, then asks whether to deploy. Answering n
		// stops before the upload, yet the version still counts, which is why the next add gives
		// 4.
		String out = sce.run("n\n", "versions:add");
		assertTrue(out, out.contains("The new version:3") && !out.contains("Uploaded"));
		out = sce.run("y\n", "versions:add");
		assertTrue(out, out.contains("The new version:4") && out.contains("Uploaded shop.zip") && out.contains("4\t\t"));
		assertTrue(out, out.contains("Version 4 of shop is deployed."));
		assertTrue(deployed(4).contains("app/index.html"));
	}

	@Test
	public void versionsSetMakesAVersionCurrent() throws Exception {
		String out = sce.run("", "versions:set", "--appid", "1001", "-v", "1");
		// Making 1 current turns 2 to false, so only one version shows true.
		assertTrue(out, out.contains("1\t\t2026-01-05 10:00:00\ttrue\n2\t\t2026-02-10 09:30:00\tfalse\n"));
		// A version the app doesn't have is refused with a message.
		assertTrue(sce.run("", "versions:set", "--appid", "1001", "-v", "9").contains("Version 9 does not exist."));
	}
}
