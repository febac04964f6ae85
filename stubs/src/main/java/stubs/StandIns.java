package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Stand-ins for the two servers of the hosting platform that this client toolkit talks to, which
 * can't be had here: the CLI server (CliServer) and the HTTP API (ApiServer). Not the platform's
 * servers: both keep their state in memory, loaded from one data file (data.yaml), and compute
 * every answer from it and from the request.
 */
public class StandIns {

	/** The data file's content, changed by the requests. */
	public final Map<String, Object> data;

	/** Where uploads and deployed zips go. */
	public File store;

	/** Where the log files are read from. */
	public File logs;

	public final CliServer cli = new CliServer(this);

	public final ApiServer api = new ApiServer(this);

	@SuppressWarnings("unchecked")
	public StandIns(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			data = (Map<String, Object>) new Yaml(new SafeConstructor()).load(in);
		}
		File dir = file.getAbsoluteFile().getParentFile();
		store = new File(dir, (String) data.get("store"));
		logs = new File(dir, (String) data.get("logs"));
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> apps() {
		return (List<Map<String, Object>>) data.get("apps");
	}

	/** The app with that id, or null. */
	Map<String, Object> app(Object id) {
		for (Map<String, Object> app : apps()) {
			if (String.valueOf(app.get("id")).equals(String.valueOf(id))) {
				return app;
			}
		}
		return null;
	}

	/** Starts both stand-ins on the ports of the data file given as the argument. */
	public static void main(String[] args) throws Exception {
		StandIns standIns = new StandIns(new File(args.length > 0 ? args[0] : "stubs/data.yaml"));
		int cliPort = standIns.cli.start((Integer) standIns.data.get("cliPort"));
		int apiPort = standIns.api.start((Integer) standIns.data.get("apiPort"));
		System.out.println("CLI server stand-in on 127.0.0.1:" + cliPort + ", API stand-in on http://127.0.0.1:" + apiPort + "/");
	}
}
