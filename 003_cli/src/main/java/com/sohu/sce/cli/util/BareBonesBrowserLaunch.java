package com.sohu.sce.cli.util;

/**
 * Opens a url in the system's browser: open on macOS, url.dll on Windows, xdg-open elsewhere.
 */
public class BareBonesBrowserLaunch {

	public static void openURL(String url) {
		// The empty default keeps toLowerCase off a null property, and an empty name falls to
		// xdg-open.
		String os = System.getProperty("os.name", "").toLowerCase();
		String[] command;
		if (os.startsWith("mac")) {
			command = new String[] { "open", url };
		} else if (os.startsWith("windows")) {
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		} else {
			command = new String[] { "xdg-open", url };
		}
		try {
			// waitFor blocks until the opener exits. Failures are only printed, never thrown.
			Runtime.getRuntime().exec(command).waitFor();
		} catch (Exception e) {
			System.err.println("Could not open " + url + " in a browser: " + e.getMessage());
		}
	}
}
