package com.sohu.sce.cli;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LocalCommandsTest {

	private final Sce sce;

	public LocalCommandsTest() throws Exception {
		sce = new Sce();
	}

	@Test
	public void missingUnknownAndInvalidInputAreRefused() throws Exception {
		assertTrue(sce.run("").contains("Args required,please enter 'sce help'."));
		assertTrue(sce.run("", "nosuch").contains("Unkown command,please enter 'sce help'."));
		assertTrue(sce.run("", "apps", "--appid", "abc").contains("Appid is invalid."));
	}

	@Test
	public void helpListsTopicsAndEachCommandsHelp() throws Exception {
		String out = sce.run("", "help");
		assertTrue(out, out.contains("Primary help topics") && out.contains("logs      #  display logs"));
		// help after a command name prints that command's usage.
		out = sce.run("", "versions:set", "help");
		assertTrue(out, out.contains("Usage  : sce versions:set [--appid $appid]"));
	}

	@Test
	public void versionPrintsTheClientVersion() throws Exception {
		assertTrue(sce.run("", "version").contains("Sce CLI current version:1.0.3"));
	}

	@Test
	public void configSetStoresTheHostThatConfigDisplayShows() throws Exception {
		sce.run("", "config:set", "--host", "127.0.0.1");
		String out = sce.run("", "config:display");
		// Only the host was set, so the token shows as xxxx and the port as 10001.
		assertTrue(out, out.contains("cli version  :  1.0.3\ntoken        :  xxxx\nhost         :  127.0.0.1\nport         :  10001"));
	}

	@Test
	public void configSetReadsAHostPipedInWithoutATerminal() throws Exception {
		// With input piped and no terminal, the host is still read from the piped line after the
		// prompt.
		sce.terminal = false;
		assertTrue(sce.run("localhost\n", "config:set").contains("Please enter host : "));
		assertTrue(sce.run("", "config:display").contains("host         :  localhost"));
	}
}
