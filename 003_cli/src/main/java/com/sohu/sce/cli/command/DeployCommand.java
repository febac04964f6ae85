/*
 * Packages a local app directory into a zip, uploads it as a deploy request, then prints what the
 * server sends back. verify settles the directory from -d, the working directory or a prompt, may
 * unpack a war into it, and puts options such as the version into the shared headers map. execute
 * connects with the inner Handler. Its initHandler zips the directory and sends the whole archive
 * as one POST body while drawing a progress bar, and its resultHandler prints the server's events.
 * The file field links the steps: zipAppdir sets it, and both Handler methods read it.
 */
package com.sohu.sce.cli.command;

import com.sohu.sce.cli.util.ProgressBar;
import com.sohu.sce.cli.util.ProgressThread;
import com.sohu.sce.cli.util.WarExtractor;
import com.sohu.sce.cli.util.ZipFileWithTier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelFutureProgressListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.yaml.snakeyaml.Yaml;

public class DeployCommand extends CliCommand {
	// App存储根目录
	private String sceappdir = System.getProperty("user.dir");
	
	private String war = null;

	/**
	 * Choices offered by resetAppYaml when app.yaml has no install entry; a typed environment must
	 * be one of these.
	 */
	private List<String> environments = new ArrayList<String>(1);
	// 压缩文件
	private File file = null;
	
	public DeployCommand(String action) {
		this.action = action;
		super.checkAppid = false;
	}

	@Override
	public void verify() throws Exception {
		// Starts at 1, so args[0] is never read as a flag; flags match without case, and a
		// repeated flag overwrites the earlier value.
		for(int i=1;i<args.length;i++){
			if("-v".equalsIgnoreCase(args[i]) || "--version".equalsIgnoreCase(args[i])){
				checkArg(i, "Version is invalid.");
				headers.put("version", args[i+1]);
			}
			
			if("-d".equalsIgnoreCase(args[i]) || "--directory".equalsIgnoreCase(args[i])){
				checkArg(i, "Directory is invalid.");
				sceappdir = args[i+1];
			}
			
			if("-w".equalsIgnoreCase(args[i]) || "--war".equalsIgnoreCase(args[i])){
				checkArg(i, "War is invalid.");
				war = args[i+1];
			}
		}

		// The app directory comes from -d or user.dir, or is typed in when that has no app.yaml;
		// a war is unpacked into it once it is settled, whichever way.
		if (!checkAppDir(sceappdir)) {
			String dir = readLine("Please set your app's directory: ");

			if (dir == null || "".equals(dir)) {
				System.err.println("The directory is null.");
				System.exit(0);
			}

			if (!checkAppDir(dir)) {
				System.err.println("Current directory does not have the app.yaml,"
						+ "please create one.");
				System.exit(0);
			}

			this.sceappdir = dir;
		}

		if (this.war != null) {
			boolean flag = false;
			// The war can only be unpacked into "app" when install lists jetty or resin,
			// compared without case; without an install entry it is refused.
			List<String> installs = (List<String>) APPINFO.get("install");
			for (String install : installs != null ? installs : new ArrayList<String>()) {
				if ("jetty".equalsIgnoreCase(install) || "resin".equalsIgnoreCase(install)) {
					flag = true;
					break;
				}
			}
			if (flag) {
				// The war lands in the app subfolder of the settled directory (e.g.
				// /home/u/myapp/app for -d /home/u/myapp), so zipAppdir later packs it with the
				// rest.
				WarExtractor.extract(new File(war), new File(sceappdir + File.separator + "app"));
			} else {
				System.err.println("Please check app.yaml,the property 'install' must be 'jetty|resin'.");
				System.exit(0);
			}
		}

		// Runs only after the directory is settled, so the user.dir property holds the -d or
		// prompted directory for any later reader.
		System.setProperty("user.dir", sceappdir);
	}

	@Override
	public void execute() throws Exception {
		final ChannelFuture future = connect(new Handler());
		
		// The hook closes the connection's channel when the JVM shuts down, which includes the
		// System.exit calls this command makes.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				future.getChannel().close().addListener(new ChannelFutureListener() {
					@Override
					public void operationComplete(ChannelFuture future) throws Exception {
					}
				});
			}
		});
	}

	private class Handler extends ClientHandler {

		// 操作系统名称
		private String osName = System.getProperty("os.name", "");
		// 进度条
		private transient AtomicInteger loaded = new AtomicInteger(0);
		/**
		 * Set by the first upload or deploy message; progress events draw no bar before that.
		 */
		private transient boolean flag = false;
		/**
		 * Held across each resultHandler call so concurrent calls print one at a time.
		 */
		private transient ReentrantLock lock = new ReentrantLock();
		

		@Override
		void initHandler(ChannelHandlerContext ctx)
				throws Exception {
			
			// Must run first, since it assigns file, whose length and bytes are read below.
			zipAppdir();

			Channel ch = ctx.getChannel();

			// Ready request.
			HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, "action.do");

			request.addHeader("Content-Type", "application/x-www-form-urlencoded");
			request.addHeader("Connection", "keep-alive");
			// add headers
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}

			final long fileLength = file.length();

			// File form parameter.
			request.addHeader("action", "deploy");
			request.addHeader("fileName", file.getName());
			request.addHeader("clientos", osName);
			HttpHeaders.setContentLength(request, fileLength);
			
			// The whole archive is held in memory; the int cast holds because zipAppdir exits at
			// 200MB, far below Integer.MAX_VALUE.
			ChannelBuffer buffer = ChannelBuffers.buffer((int) fileLength);
			try (FileInputStream in = new FileInputStream(file)) {
				buffer.writeBytes(in, (int) fileLength);
			}
			request.setContent(buffer);
			
			ChannelFuture channelFuture = ch.write(request);
			// 进度条
			channelFuture.addListener(new ChannelFutureProgressListener() {
				public void operationComplete(ChannelFuture future) {
					future.isSuccess();
				}

				public void operationProgressed(ChannelFuture future,long amount, long current, long total) {
					// Draws only once a hundredth of the file is written, e.g. from 50,000 bytes
					// of a 5,000,000-byte zip; the trailing \r makes each bar overwrite the last.
					if(current>=fileLength/100){
						System.out.print(ProgressBar.showBarByPoint(current, total, 60) + '\r');
					}
				}
			});
			
			// trace debug information.
			if(isDebug){
				System.out.println(request);
			}
		}

		@Override
		void resultHandler(String event, String data,Channel channel) {
			lock.lock();
			if ("upload".equals(event)) {
				System.out.println('\n' + data);
				flag = true;
			} else if ("deploy".equals(event)) {
				System.out.println('\n' + data);
				flag = true;
			} else if ("progress".equals(event)) {
				// data is a byte count added to the running total, which is then measured against
				// the zip's length; e.g. events of 1000 and 2500 give 3500.
				int current = loaded.addAndGet(Integer.parseInt(data));
				String progress = ProgressBar.showBarByPoint(current,file.length(), 60);
				if (flag && progress.indexOf("\n") == -1) {
					System.out.print(progress.trim() + "\r");
				}
			} else {
				System.out.println(data);
			}
			
			lock.unlock();
		}
	}

	/**
	 * Zips sceappdir into java.io.tmpdir under the directory's own name, e.g. /home/u/myapp
	 * becomes myapp.zip there, and assigns it to file; meanwhile a ProgressThread prints Building
	 * followed by dots.
	 */
	private void zipAppdir() {
		// 压缩即时状态显示
		ProgressThread progress = new ProgressThread();
		progress.setListener(new ProgressThread.ProgressListener() {

			@Override
			public void execute() {
				System.out.print('.');
			}

			@Override
			public void stop() {
				System.out.println();
			}

			@Override
			public void start() {
				System.out.print("Building");
			}
		});
		// 启动压缩状态显示线程
		// 开始压缩
		progress.start();

		File f = new File(sceappdir);
		String app_zip_path = (new File(System.getProperty("java.io.tmpdir"),
				f.getName() + ".zip")).getAbsolutePath();

		file = new File(app_zip_path);

		// 压缩目录到临时目录。
		ZipFileWithTier.zipFileWithTier(sceappdir, file);
		
		long fileLength = file.length();
		// Measured on the finished archive; 209715200 is 200 × 1,048,576, and a zip of exactly
		// that size also exits.
		if(fileLength >= 209715200L ){
			System.err.println("Limit 200MB.");
			System.exit(0);
		}
		// 停止压缩状态显示
		progress.stopProgress();
		System.out.println("Compress " + file + " was finished.");
	}

	/**
	 * With no install entry, asks for one environment from the environments list and exits on a
	 * null answer or one outside the list. For java or python installs without a start entry, it
	 * prompts for a start command.
	 */
	void resetAppYaml() throws IOException {
		// App配置描述文件
		Object envs = APPINFO.get("install");

		if (envs == null) {
			String env = readLine("Please set an environment,"
					+ environments + ": ");

			if (env == null) {
				System.err.println("Please set env.");
				System.exit(0);
			}

			if (!environments.contains(env)) {
				System.err.println("Please chose env from list.");
				System.exit(0);
			}

			envs = new ArrayList<String>(1);
			((List<String>) envs).add(env);

		}

		boolean flag = ((List<String>) envs).contains("java")
				|| ((List<String>) envs).contains("python");
		if (flag && APPINFO.get("start") == null) {
			String startcmd = readLine("Please set start command: ");
			APPINFO.put("start", startcmd);
		}

		// An empty APPINFO leaves app.yaml untouched; otherwise FileWriter truncates the file and
		// SnakeYAML dumps the map into it.
		if (APPINFO.size() > 0) {
			Yaml yaml = new Yaml();
			try (FileWriter writer = new FileWriter(sceappdir + File.separator
					+ "app.yaml")) {
				yaml.dump(APPINFO, writer);
			}
		}
	}

	@Override
	public void help() {
		System.out.println("Deploy the specified application.");
		System.out.println("Usage  : sce deploy");
		System.out.println("Options:");
		System.out.println("        -v\t Version be setted");
		System.out.println("        -d\t App directory in local.");
		System.out.println("        --war\t War directory in local.");
	}
}
