package com.sohu.sce.cli;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

public class LogsCommandsTest {

	private final Sce sce;

	private final File logs;

	public LogsCommandsTest() throws Exception {
		sce = new Sce().login();
		logs = new File(sce.standIns.logs, "1001");
		logs.mkdirs();
		Files.write(new File(logs, "access.log").toPath(), "GET /a 200\nPOST /b 200\nGET /c 404\nGET /d 200\n".getBytes());
		Files.write(new File(logs, "stderr.20261201.log").toPath(), "old failure\n".getBytes());
	}

	@Test
	public void logsPrintsTheLastLinesThatMatch() throws Exception {
		// -n 2 with grep GET keeps the last two matching lines: of the three GET lines only /c and
		// /d remain, and POST never shows.
		String out = sce.run("", "logs", "--appid", "1001", "-n", "2", "grep", "GET");
		assertTrue(out, out.endsWith("\nGET /c 404\nGET /d 200\n"));
	}

	@Test
	public void logsOfADateReadThatDaysFileAndAMalformedDateIsRefused() throws Exception {
		assertTrue(sce.run("", "logs:stderr", "--appid", "1001", "-d", "20261201").endsWith("\nold failure\n"));
		// The -d value goes through date parsing, and the parser's error message is printed for a
		// value that is no date.
		assertTrue(sce.run("", "logs:stdout", "--appid", "1001", "-d", "yesterday").contains("Unparseable date: \"yesterday\""));
	}

	@Test
	public void followPrintsALineAppendedLater() throws Exception {
		File out = new File(sce.home, "follow.txt");
		Process p = sce.start(out, "", "logs:app", "--appid", "1001", "-f");
		try {
			// Waits up to ten seconds for the follow's waiting line, then half a second more, so
			// the append comes after the follow is watching the file.
			for (int i = 0; i < 100 && !Sce.read(out).contains("Please wait"); i++) {
				Thread.sleep(100);
			}
			Thread.sleep(500);
			// app.log doesn't exist yet; CREATE and APPEND make it and add the line.
			Files.write(new File(logs, "app.log").toPath(), "started\n".getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			for (int i = 0; i < 100 && !Sce.read(out).contains("started"); i++) {
				Thread.sleep(100);
			}
			assertTrue(Sce.read(out).endsWith("started\n"));
		} finally {
			// The follow runs until it is killed, so the process is destroyed even when the
			// assertion fails.
			p.destroy();
		}
	}
}
