package com.sohu.sce.cli;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import stubs.StandIns;

/**
 * Runs the CLI as its users do: SceCLI.main in a child JVM whose home is a temporary folder, on a
 * terminal that util-linux script gives it, so that System.console() reads the typed lines.
 */
class Sce {

	final File home;

	File dir;

	String path = System.getenv("PATH");

	/** False runs the CLI with its input piped and no terminal, as from a script. */
	boolean terminal = true;

	StandIns standIns;

	Sce() throws IOException {
		home = Files.createTempDirectory("sce-home").toFile();
		// Commands run in home unless a test points dir at an app folder.
		dir = home;
	}

	/** Starts a CLI server stand-in from stubs/data.yaml, which the CLI's properties point at. */
	Sce connect() throws Exception {
		standIns = new StandIns(new File("../stubs/data.yaml"));
		standIns.store = new File(home, "store");
		standIns.logs = new File(home, "logs");
		Properties properties = new Properties();
		properties.setProperty("host", "127.0.0.1");
		properties.setProperty("port", String.valueOf(standIns.cli.start(0)));
		properties.setProperty("token", "test-token");
		new File(home, ".sce").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(home, ".sce/cli.v1.0.3.properties"))) {
			properties.store(out, null);
		}
		return this;
	}

	/** Connects with the token of a login of the user demo. */
	Sce login() throws Exception {
		connect().standIns.cli.tokens.put("test-token", "demo");
		return this;
	}

	/** Runs one command, typing the input lines, and returns what it printed. */
	String run(String input, String... args) throws Exception {
		File out = File.createTempFile("sce-out", ".txt");
		Process p = start(out, input, args);
		// A hung CLI is killed after 60 seconds, and whatever it printed so far is still returned.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
		}
		return read(out);
	}

	/** Starts one command whose output goes to the file out. */
	Process start(File out, String input, String... args) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-Duser.home=" + home);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(SceCLI.class.getName());
		for (String arg : args) {
			command.add(arg);
		}
		StringBuilder line = new StringBuilder();
		for (String word : command) {
			// Each word is single-quoted, with ' written as '\'', so the shell that script starts
			// passes it through unchanged.
			line.append('\'').append(word.replace("'", "'\\''")).append("' ");
		}
		// For script, -q keeps it quiet, -e returns the child's exit code and -c runs the line;
		// the typescript goes to /dev/null.
		ProcessBuilder pb = terminal ? new ProcessBuilder("script", "-qec", line.toString(), "/dev/null")
				: new ProcessBuilder(command);
		pb.directory(dir).redirectErrorStream(true).redirectOutput(out);
		// Tests may set PATH to put fake programs first.
		pb.environment().put("PATH", path);
		Process p = pb.start();
		// Closing stdin after the typed lines sends EOF, so a prompt beyond them does not wait
		// forever.
		try (OutputStream in = p.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		return p;
	}

	static String read(File out) throws IOException {
		// The terminal turns line ends into \r\n; dropping \r lets the tests match plain \n.
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).replace("\r", "");
	}
}
