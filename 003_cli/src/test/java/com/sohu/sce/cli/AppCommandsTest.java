package com.sohu.sce.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AppCommandsTest {

	private final Sce sce;

	public AppCommandsTest() throws Exception {
		sce = new Sce().login();
	}

	@Test
	public void appsListsTheUsersApps() throws Exception {
		String out = sce.run("", "apps:display");
		// The columns are tab separated and the name is padded with spaces to a fixed width, so
		// the expected line must keep the padding exactly.
		assertTrue(out, out.contains("1001\tshop                 \tweb\t2\trunning\t2026-01-05 10:00:00\n"));
		// Both 1001 and 1002 must be listed while blog must be missing.
		assertTrue(out, out.contains("1002\tworker") && !out.contains("blog"));
	}

	@Test
	public void infoShowsTheAppsDetails() throws Exception {
		String out = sce.run("", "info", "--appid", "1001");
		assertTrue(out, out.contains("Appid            :\t1001\tAppname          :\tshop\n"));
		assertTrue(out, out.contains("Instances        :\t2\tAlive Instances  :\t2\n"));
		assertTrue(out, out.contains("Domain           :\tshop.apps.example\n"));
	}

	@Test
	public void openCallsTheBrowserOpenerWithTheAppsUrl() throws Exception {
		// A fake xdg-open, put first on PATH, writes its argument to the file opened, so the test
		// sees the url without a browser. This works only where BareBonesBrowserLaunch picks
		// xdg-open, which is on every os name not starting with mac or windows.
		File bin = new File(sce.home, "bin");
		bin.mkdir();
		File opener = new File(bin, "xdg-open");
		Files.write(opener.toPath(), ("#!/bin/sh\necho \"$1\" > " + sce.home + "/opened\n").getBytes());
		opener.setExecutable(true);
		// Sce.start puts path into the child's environment, so only the CLI process sees the fake
		// opener.
		sce.path = bin + ":" + sce.path;
		sce.run("", "apps:open", "--appid", "1001");
		assertEquals("http://shop.apps.example\n", new String(Files.readAllBytes(new File(sce.home, "opened").toPath())));
	}

	@Test
	public void generateMakesTheAppFolderForTheChosenEnv() throws Exception {
		// tomcat is not among the offered envs, so the command prints the refusal; a second run
		// that types java then makes the folder.
		String out = sce.run("tomcat\n", "generate", "--appid", "1001");
		assertTrue(out, out.contains("Please chose env[jetty, resin, java, python]: ") && out.contains("Please chose env from list."));
		sce.run("java\n", "apps:generate", "--appid", "1001");
		File app = new File(sce.home, "shop");
		String yaml = new String(Files.readAllBytes(new File(app, "app.yaml").toPath()));
		assertTrue(yaml, yaml.contains("appid: 1001") && yaml.contains("install: [java]") && yaml.contains("start: java -jar lib/app.jar"));
		// The generated app folder must hold these four subfolders beside app.yaml.
		for (String dir : new String[] { "app", "conf", "bin", "lib" }) {
			assertTrue(dir, new File(app, dir).isDirectory());
		}
	}

	@Test
	public void renameGivesTheNewUrlAndRefusesAnInvalidName() throws Exception {
		String out = sce.run("y\n", "rename", "--appid", "1001", "-n", "shop2");
		assertTrue(out, out.contains("Are you sure rename? (y/n) ") && out.contains("New url:shop2.apps.example"));
		out = sce.run("y\n", "apps:rename", "--appid", "1001", "-n", "a_b");
		// An underscore in the name is refused before the confirmation is asked.
		assertTrue(out, out.contains("Appname is invalid") && !out.contains("Are you sure"));
		// App 1002 can't take shop2, because the first rename gave that name to 1001.
		assertTrue(sce.run("y\n", "rename", "--appid", "1002", "-n", "shop2").contains("App name shop2 is taken."));
	}

	@Test
	public void stopAndRestartChangeTheStatusOnlyWhenConfirmed() throws Exception {
		assertTrue(sce.run("y\n", "apps:stop", "--appid", "1001").contains("App shop is stopped."));
		assertTrue(sce.run("", "info", "--appid", "1001").contains("Status           :\tstopped"));
		// n declines the restart, so the status stays stopped; the next run confirms with yes
		// rather than y.
		sce.run("n\n", "restart", "--appid", "1001");
		assertTrue(sce.run("", "info", "--appid", "1001").contains("Status           :\tstopped"));
		assertTrue(sce.run("yes\n", "apps:restart", "--appid", "1001").contains("App shop is restarted."));
		assertTrue(sce.run("", "info", "--appid", "1001").contains("Status           :\trunning"));
	}

	@Test
	public void deleteNeedsTheAppsName() throws Exception {
		// The prompt wants the app's own name: shop, the other app's name, is refused and worker
		// is accepted.
		assertTrue(sce.run("shop\n", "apps:delete", "--appid", "1002").contains("The app name does not match."));
		assertTrue(sce.run("worker\n", "apps:delete", "--appid", "1002").contains("App worker is deleted."));
		String out = sce.run("", "apps");
		assertTrue(out, out.contains("1001\tshop") && !out.contains("worker"));
	}

	@Test
	public void anAppFoldersYamlGivesTheAppid() throws Exception {
		// Running from a folder whose app.yaml names appid 1002 lets info work without --appid.
		sce.dir = new File(sce.home, "worker");
		sce.dir.mkdir();
		Files.write(new File(sce.dir, "app.yaml").toPath(), "appid: 1002\n".getBytes());
		assertTrue(sce.run("", "info").contains("Appname          :\tworker"));
	}
}
