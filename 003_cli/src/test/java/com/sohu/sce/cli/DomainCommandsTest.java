package com.sohu.sce.cli;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DomainCommandsTest {

	/**
	 * Each domain is padded with spaces to a fixed width before its tab, so expected rows must
	 * keep that padding exactly.
	 */
	private static final String HEAD = "domains                                 \tstatus\n"
			+ "------------------------------------------------------\n"
			+ "shop.apps.example                       \tactive\n";

	private final Sce sce;

	public DomainCommandsTest() throws Exception {
		sce = new Sce().login();
	}

	@Test
	public void domainsListsTheAppsUrlThenItsDomains() throws Exception {
		String out = sce.run("", "domains", "--appid", "1001");
		assertTrue(out, out.contains(HEAD + "www.shop.example                        \tactive\n"));
	}

	@Test
	public void addPutsAWellFormedDomainInTheTable() throws Exception {
		String out = sce.run("", "domains:add", "--appid", "1002", "-d", "worker.example.org");
		// The new domain follows worker's own url row, which comes first as it does in HEAD.
		assertTrue(out, out.contains("worker.apps.example                     \tactive\nworker.example.org                      \tactive\n"));
		// An underscore makes the name invalid, and adding the same domain a second time is
		// refused.
		assertTrue(sce.run("", "domains:add", "--appid", "1002", "-d", "bad_domain").contains("Domain is invalid."));
		assertTrue(sce.run("", "domains:add", "--appid", "1002", "-d", "worker.example.org").contains("is there already."));
	}

	@Test
	public void removeTakesTheConfirmedDomainOut() throws Exception {
		// n declines the removal, and only the prompt is checked; the domain stays for the run
		// that answers y.
		assertTrue(sce.run("n\n", "domains:remove", "--appid", "1001", "-d", "www.shop.example").contains("(y/n): "));
		String out = sce.run("y\n", "domains:remove", "--appid", "1001", "-d", "www.shop.example");
		// Ending in HEAD shows that the table printed after the removal has no row beyond the
		// app's own url.
		assertTrue(out, out.endsWith(HEAD));
	}

	@Test
	public void clearLeavesOnlyTheAppsOwnUrl() throws Exception {
		sce.run("", "domains:add", "--appid", "1001", "-d", "shop.example.org");
		// Both the added domain and the one from the data are removed, while the app's own url
		// stays.
		assertTrue(sce.run("y\n", "domains:clear", "--appid", "1001").endsWith(HEAD));
	}
}
