package com.sohu.sce.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

public class AccountCommandsTest {

	@Test
	public void loginWithUserAndPasswordStoresTheToken() throws Exception {
		Sce sce = new Sce().connect();
		// The input string is empty because the password comes with -p, so nothing needs typing.
		String out = sce.run("", "login", "-u", "demo", "-p", "demo123");
		assertTrue(out, out.contains("Welcome to the SCE command line.") && out.contains("Login success."));
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(new File(sce.home, ".sce/cli.v1.0.3.properties"))) {
			properties.load(in);
		}
		assertEquals("demo", sce.standIns.cli.tokens.get(properties.getProperty("token")));
	}

	@Test
	public void loginAsksForThePasswordAndRetriesAWrongOne() throws Exception {
		Sce sce = new Sce().connect();
		// The first typed line is the wrong password and the second the right one, which answers
		// the prompt again after the retry message.
		String out = sce.run("wrong\ndemo123\n", "auth:login", "-u", "demo");
		assertTrue(out, out.contains("Enter your secret password: "));
		assertTrue(out, out.contains("Username or password is wrong.......retry 1") && out.contains("Login success."));
		assertTrue(sce.run("", "login", "-u", "nobody").contains("User nobody does not exist."));
	}

	@Test
	public void commandsAreRefusedBeforeLoginAndAfterLogout() throws Exception {
		Sce sce = new Sce().connect();
		assertTrue(sce.run("", "apps").contains("Token is invalid,please login."));
		// Mapping test-token to demo makes the connected client logged in, so the logout that
		// follows has a session to end.
		sce.standIns.cli.tokens.put("test-token", "demo");
		assertTrue(sce.run("", "auth:logout").contains("Logout success."));
		assertTrue(sce.run("", "apps").contains("Token is invalid,please login."));
	}
}
