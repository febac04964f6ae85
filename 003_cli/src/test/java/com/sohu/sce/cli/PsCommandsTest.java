/*
 * Tests the ps commands on app 1001's instances as the logged-in user demo: listing them, then
 * stopping and restarting one by pid or by name.
 */
package com.sohu.sce.cli;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PsCommandsTest {

	private final Sce sce;

	public PsCommandsTest() throws Exception {
		sce = new Sce().login();
	}

	@Test
	public void psListsTheInstances() throws Exception {
		String out = sce.run("", "ps:display", "--appid", "1001");
		assertTrue(out, out.contains("4101\tshop-1\t\trunning\t2\n4102\tshop-2\t\trunning\t2\n"));
	}

	@Test
	public void stopAndRestartAnInstanceByPidOrName() throws Exception {
		// The pid alone, without --appid, picks the instance shop-2.
		assertTrue(sce.run("y\n", "ps:stop", "-p", "4102").contains("Instance shop-2 is stopped."));
		assertTrue(sce.run("", "ps", "--appid", "1001").contains("4102\tshop-2\t\tstopped"));
		assertTrue(sce.run("y\n", "ps:restart", "-n", "shop-2").contains("Instance shop-2 is restarted."));
		assertTrue(sce.run("", "ps", "--appid", "1001").contains("4102\tshop-2\t\trunning"));
		// 6101 is no instance of app 1001, so nothing is stopped.
		assertTrue(sce.run("y\n", "ps:stop", "--appid", "1001", "-p", "6101").contains("Instance is not found."));
		// With neither -p nor -n the command asks for one.
		assertTrue(sce.run("y\n", "ps:restart").contains("Please enter pid or name."));
	}
}
