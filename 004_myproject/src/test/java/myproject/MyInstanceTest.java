package myproject;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import stubs.StandIns;

public class MyInstanceTest {

	/** The example names its endpoint in code; the JVM's proxy settings lead it to the stand-in. */
	@Test
	public void mainPrintsTheInstancesIpsJoinedByCommas() throws Exception {
		int port = new StandIns(new File("../stubs/data.yaml")).api.start(0);
		// These are set before main runs and stay set for the rest of the JVM.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The PrintStream flushes on each line; restoring System.out in finally keeps later output
		// on the console even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			MyInstance.main(new String[] { "1001", "shop-secret" });
		} finally {
			System.setOut(stdout);
		}
		assertEquals("192.0.2.11,192.0.2.12", out.toString().trim());
	}
}
