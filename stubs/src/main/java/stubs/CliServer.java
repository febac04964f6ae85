package stubs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the platform's CLI server that sce talks to (not the real server): netty 3, HTTP
 * framing over one TCP connection, the request's data in its headers, the answer's event in the
 * header result and its message in the body. Every answer is computed from the state of StandIns.
 * An answer closes the connection unless the client follows it up.
 */
public class CliServer extends SimpleChannelUpstreamHandler {

	private static final ObjectMapper JSON = new ObjectMapper();

	private final StandIns state;

	/** The tokens given out by login, each with its user. */
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	/** Connections with a deploy running: their answers keep them open. */
	private final Set<Channel> deploying = Collections.newSetFromMap(new ConcurrentHashMap<Channel, Boolean>());

	CliServer(StandIns state) {
		this.state = state;
	}

	/** Listens on 127.0.0.1 at port, or at a free port for 0, and returns the port. */
	public int start(int port) {
		ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(() -> Channels.pipeline(new HttpRequestDecoder(),
				new HttpChunkAggregator(256 << 20), new HttpResponseEncoder(), this));
		Channel channel = bootstrap.bind(new InetSocketAddress("127.0.0.1", port));
		return ((InetSocketAddress) channel.getLocalAddress()).getPort();
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		send(e.getChannel(), "connected", "", true);
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		synchronized (state) {
			try {
				answer(e.getChannel(), (HttpRequest) e.getMessage());
			} catch (RuntimeException ex) {
				send(e.getChannel(), "fail", "Bad request: " + ex, false);
			}
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		e.getChannel().close();
	}

	private void answer(Channel ch, HttpRequest req) throws Exception {
		String action = req.getHeader("action");
		String token = String.valueOf(req.getHeader("token"));
		if ("login".equals(action)) {
			login(ch, req);
			return;
		}
		if ("logout".equals(action)) {
			tokens.remove(token);
			send(ch, "logout", "Logout success.", false);
			return;
		}
		String user = tokens.get(token);
		if (user == null) {
			send(ch, "error", "Token is invalid,please login.", false);
		} else if ("checkToken".equals(action)) {
			send(ch, "signed", "", true);
		} else if ("apps".equals(action)) {
			List<Object> apps = new ArrayList<Object>();
			for (Map<String, Object> app : state.apps()) {
				if (user.equals(app.get("owner"))) {
					Map<String, Object> row = pick(app, "name", "type", "currentversion", "status", "createtime");
					row.put("appid", app.get("id"));
					apps.add(row);
				}
			}
			send(ch, action, JSON.writeValueAsString(Collections.singletonMap("apps", apps)), false);
		} else if ("ps:restart".equals(action) || "ps:stop".equals(action)) {
			instance(ch, req, user, action);
		} else {
			Map<String, Object> app = state.app(req.getHeader("appid"));
			if (app == null || !user.equals(app.get("owner"))) {
				send(ch, "fail", "App " + req.getHeader("appid") + " is not found.", false);
			} else {
				appAction(ch, req, action, app);
			}
		}
	}

	private void login(Channel ch, HttpRequest req) throws Exception {
		String username = req.getHeader("username");
		String password = req.getHeader("password");
		Object known = ((Map<?, ?>) state.data.get("users")).get(username);
		if (password == null) {
			if (known == null) {
				send(ch, "username_error", "User " + username + " does not exist.", false);
			} else {
				send(ch, "username", "", true);
			}
		} else if (known != null && known.toString().equals(URLDecoder.decode(password, "UTF-8"))) {
			String token = UUID.randomUUID().toString();
			tokens.put(token, username);
			send(ch, "login", token, false);
		} else {
			send(ch, "password_error", "Username or password is wrong.", true);
		}
	}

	/** ps:restart and ps:stop, by pid or instname, in the app given or in any of the user's apps. */
	private void instance(Channel ch, HttpRequest req, String user, String action) {
		String appid = req.getHeader("appid");
		for (Map<String, Object> app : state.apps()) {
			if (!user.equals(app.get("owner")) || appid != null && !appid.equals(String.valueOf(app.get("id")))) {
				continue;
			}
			for (Map<String, Object> inst : ApiServer.list(app, "instances")) {
				if (String.valueOf(inst.get("pid")).equals(req.getHeader("pid")) || String.valueOf(inst.get("name")).equals(req.getHeader("instname"))) {
					boolean restart = "ps:restart".equals(action);
					inst.put("status", restart ? "running" : "stopped");
					send(ch, action, "Instance " + inst.get("name") + (restart ? " is restarted." : " is stopped."), false);
					return;
				}
			}
		}
		send(ch, "fail", "Instance is not found.", false);
	}

	@SuppressWarnings("unchecked")
	private void appAction(Channel ch, HttpRequest req, String action, Map<String, Object> app) throws Exception {
		String name = (String) app.get("name");
		List<Map<String, Object>> instances = ApiServer.list(app, "instances");
		List<Map<String, Object>> versions = ApiServer.list(app, "versions");
		List<String> domains = (List<String>) app.get("domains");
		String domain = req.getHeader("domain");
		if ("apps:info".equals(action)) {
			Map<String, Object> info = new LinkedHashMap<String, Object>(app);
			info.keySet().removeAll(Arrays.asList("secret", "versions", "domains"));
			int alive = 0;
			for (Map<String, Object> inst : instances) {
				alive += "running".equals(inst.get("status")) ? 1 : 0;
			}
			info.put("instances", instances.size());
			info.put("aliveInsCount", alive);
			info.put("createTime", app.get("createtime"));
			info.put("url", url(app));
			send(ch, action, JSON.writeValueAsString(info), false);
		} else if ("domains:current".equals(action)) {
			send(ch, action, url(app), false);
		} else if ("apps:generate".equals(action)) {
			Map<String, Object> generate = new LinkedHashMap<String, Object>();
			generate.put("name", name);
			generate.put("envs", state.data.get("envs"));
			send(ch, action, JSON.writeValueAsString(generate), false);
		} else if ("apps:rename".equals(action)) {
			String newname = req.getHeader("newname");
			for (Map<String, Object> other : state.apps()) {
				if (newname.equals(other.get("name"))) {
					send(ch, "fail", "App name " + newname + " is taken.", false);
					return;
				}
			}
			app.put("name", newname);
			send(ch, action, url(app), false);
		} else if ("apps:restart".equals(action) || "apps:stop".equals(action)) {
			boolean restart = "apps:restart".equals(action);
			app.put("status", restart ? "running" : "stopped");
			send(ch, action, "App " + name + (restart ? " is restarted." : " is stopped."), false);
		} else if ("apps:delete".equals(action)) {
			if (name.equals(req.getHeader("appname"))) {
				state.apps().remove(app);
				send(ch, action, "App " + name + " is deleted.", false);
			} else {
				send(ch, "fail", "The app name does not match.", false);
			}
		} else if ("ps".equals(action)) {
			List<Object> ps = new ArrayList<Object>();
			for (Map<String, Object> inst : instances) {
				Map<String, Object> row = pick(inst, "pid", "name", "status");
				row.put("version", app.get("currentversion"));
				ps.add(row);
			}
			send(ch, action, JSON.writeValueAsString(ps), false);
		} else if ("domains".equals(action)) {
			send(ch, action, domains(app), false);
		} else if ("domains:add".equals(action)) {
			if (domain.equals(url(app)) || domains.contains(domain)) {
				send(ch, "fail", "Domain " + domain + " is there already.", false);
			} else {
				domains.add(domain);
				send(ch, "domains", domains(app), false);
			}
		} else if ("domains:remove".equals(action)) {
			if (domains.remove(domain)) {
				send(ch, "domains", domains(app), false);
			} else {
				send(ch, "fail", "Domain " + domain + " is not there.", false);
			}
		} else if ("domains:clear".equals(action)) {
			domains.clear();
			send(ch, "domains", domains(app), false);
		} else if ("versions".equals(action)) {
			send(ch, action, versions(app), false);
		} else if ("versions:add".equals(action)) {
			send(ch, action, String.valueOf(version(app, null)), true);
		} else if ("versions:set".equals(action)) {
			String v = req.getHeader("v");
			for (Map<String, Object> version : versions) {
				if (String.valueOf(version.get("version")).equals(v)) {
					app.put("currentversion", version.get("version"));
					if ("yes".equals(req.getHeader("restart"))) {
						app.put("status", "running");
					}
					send(ch, "versions", versions(app), false);
					return;
				}
			}
			send(ch, "fail", "Version " + v + " does not exist.", false);
		} else if ("deploy".equals(action)) {
			deploy(ch, req, app);
		} else if ("log".equals(action)) {
			log(ch, req, app);
		} else {
			send(ch, "fail", "Unknown action " + action + ".", false);
		}
	}

	/** Answers upload at once, then deploys in the background: progress, then deploy. */
	private void deploy(final Channel ch, HttpRequest req, final Map<String, Object> app) {
		final byte[] zip = new byte[req.getContent().readableBytes()];
		req.getContent().readBytes(zip);
		final int version = version(app, req.getHeader("version"));
		deploying.add(ch);
		send(ch, "upload", "Uploaded " + req.getHeader("fileName") + " (" + zip.length + " bytes) as version " + version + ".", true);
		new Thread(() -> {
			String message;
			try {
				for (int sent = 0, step = Math.max(1, zip.length / 10); sent < zip.length; sent += step) {
					Thread.sleep(50);
					send(ch, "progress", String.valueOf(Math.min(step, zip.length - sent)), true);
				}
				File file = new File(state.store, "deploy/" + app.get("id") + "/" + version + ".zip");
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), zip);
				synchronized (state) {
					app.put("currentversion", version);
				}
				message = "Version " + version + " of " + app.get("name") + " is deployed.";
			} catch (Exception e) {
				message = "Deploy failed: " + e.getMessage();
			}
			deploying.remove(ch);
			send(ch, "deploy", message, false);
		}).start();
	}

	/** The version v, added if it is not there; the next version when v is null. */
	private static int version(Map<String, Object> app, String v) {
		List<Map<String, Object>> versions = ApiServer.list(app, "versions");
		int next = 1;
		for (Map<String, Object> version : versions) {
			int number = (Integer) version.get("version");
			if (v != null && number == Integer.parseInt(v)) {
				return number;
			}
			next = Math.max(next, number + 1);
		}
		int number = v != null ? Integer.parseInt(v) : next;
		Map<String, Object> version = new LinkedHashMap<String, Object>();
		version.put("version", number);
		version.put("create time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		versions.add(version);
		return number;
	}

	/** The last n lines of the log that contain grep; following sends the lines added later. */
	private void log(final Channel ch, HttpRequest req, Map<String, Object> app) throws IOException {
		String date = req.getHeader("date");
		final File file = new File(state.logs, app.get("id") + "/" + req.getHeader("cmd") + (date == null ? "" : "." + date) + ".log");
		final String grep = req.getHeader("grep") == null ? "" : req.getHeader("grep");
		List<String> lines = new ArrayList<String>();
		for (String line : file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList()) {
			if (line.contains(grep)) {
				lines.add(line);
			}
		}
		int n = Integer.parseInt(req.getHeader("n"));
		final boolean follow = "true".equals(req.getHeader("befollow"));
		send(ch, "log", String.join("\n", lines.subList(Math.max(0, lines.size() - n), lines.size())), follow);
		if (follow) {
			new Thread(() -> {
				long from = file.length();
				try {
					while (ch.isOpen()) {
						Thread.sleep(200);
						if (file.length() > from) {
							try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
								in.seek(from);
								for (String line; (line = in.readLine()) != null;) {
									if (line.contains(grep)) {
										send(ch, "log", line, true);
									}
								}
								from = in.getFilePointer();
							}
						}
					}
				} catch (Exception e) {
					ch.close();
				}
			}).start();
		}
	}

	private String url(Map<String, Object> app) {
		return app.get("name") + "." + state.data.get("domainSuffix");
	}

	@SuppressWarnings("unchecked")
	private String domains(Map<String, Object> app) throws IOException {
		List<String> urls = new ArrayList<String>(Collections.singletonList(url(app)));
		urls.addAll((List<String>) app.get("domains"));
		List<Object> list = new ArrayList<Object>();
		for (String url : urls) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("url", url);
			row.put("status", "active");
			list.add(row);
		}
		return JSON.writeValueAsString(list);
	}

	private static String versions(Map<String, Object> app) throws IOException {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> version : ApiServer.list(app, "versions")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(version);
			row.put("current", version.get("version").equals(app.get("currentversion")));
			list.add(row);
		}
		return JSON.writeValueAsString(list);
	}

	/** A new map of the given keys of map. */
	private static Map<String, Object> pick(Map<String, Object> map, String... keys) {
		Map<String, Object> picked = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			picked.put(key, map.get(key));
		}
		return picked;
	}

	/** Sends the event and message; closes the connection unless kept open or a deploy runs. */
	private void send(Channel ch, String result, String message, boolean keepOpen) {
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		byte[] body = message.getBytes(StandardCharsets.UTF_8);
		response.setHeader("result", result);
		HttpHeaders.setContentLength(response, body.length);
		response.setContent(ChannelBuffers.wrappedBuffer(body));
		ChannelFuture future = ch.write(response);
		if (!keepOpen && !deploying.contains(ch)) {
			future.addListener(ChannelFutureListener.CLOSE);
		}
	}
}
