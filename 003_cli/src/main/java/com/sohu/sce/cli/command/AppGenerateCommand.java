/*
 * Builds a local application skeleton from the server's reply. The Handler reads the app name and
 * an env map, then asks the user to pick an env. It then creates a directory named after the app
 * under the working directory, with app, conf, bin and lib subdirectories. An app.yaml holding
 * appid, install and start is written there too.
 */
package com.sohu.sce.cli.command;

import com.sohu.sce.cli.util.JsonUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.yaml.snakeyaml.Yaml;

/**
 * <p>
 * <b>实现功能</b>：<br>
 * 		在当前工作目录下，生成一个app目录，并生成相应的app.yaml文件
 * <b>使用示例</b>：<br>
 * 		sce apps:generate [--appid appid]
 */
public class AppGenerateCommand extends CliCommand {

	private String name;
	private Map<String, String> envs=null;
	
	public AppGenerateCommand(String action) {
		this.action=action;
	}

	/**
	 * Canonical paths resolve "..", "." and links before the comparison. The separator is appended
	 * so that a sibling such as /work/app2 does not count as inside /work/app. For example, base
	 * /work with the name "../x" resolves to /x and fails.
	 */
	private static boolean isInsideDir(File base, File child) throws IOException {
		String basePath=base.getCanonicalPath();
		String childPath=child.getCanonicalPath();
		String prefix=basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return childPath.startsWith(prefix);
	}
	
	@Override
	public void execute() throws Exception {
		ChannelFuture future=connect(new Handler());
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public void run() {
				future.getChannel().close().addListener(new ChannelFutureListener() {
					public void operationComplete(ChannelFuture channelFuture)throws Exception {
						// A blank line is printed only when the channel closed successfully.
						if (channelFuture.isSuccess() && channelFuture.isDone()) {
							System.out.println();
						}
					}
				});
			}
		});
	}
	private class Handler extends ClientHandler{

		@SuppressWarnings("unchecked")
		@Override
		void resultHandler(String result, String message, Channel channel) {
			try {
				if (AppGenerateCommand.this.action.equals(result)) {
					Map<String, Object> resultMap=JsonUtils.toBean(message, Map.class);
					// A reply without "name" throws here. The exception is caught below and its
					// stack trace printed.
					AppGenerateCommand.this.name=resultMap.get("name").toString();
					AppGenerateCommand.this.envs=(Map<String, String>)resultMap.get("envs");
					String env=readLine("Please chose env"+AppGenerateCommand.this.envs.keySet()+": ");
					if (env==null) {
						System.err.println("Please chose env.");
						System.exit(0);
					}
					// The answer must match an env key exactly. That key becomes the only install
					// entry, and its mapped value becomes start.
					if (!AppGenerateCommand.this.envs.containsKey(env)) {
						System.err.println("Please chose env from list.");
						System.exit(0);
					}
					Map<String, Object> appConfig=new HashMap<String, Object>(3);
					// parseInt writes appid to the YAML as a number rather than a string. A
					// non-numeric header throws and is caught below.
					appConfig.put("appid",Integer.parseInt(AppGenerateCommand.this.headers.get("appid")));
					appConfig.put("install",new String[]{env});
					appConfig.put("start",AppGenerateCommand.this.envs.get(env));
					Yaml yaml=new Yaml();
					String basedir=System.getProperty("user.dir");
					String appdir=basedir + File.separator+ AppGenerateCommand.this.name;
					File file=new File(appdir);
					// A name that resolves outside the working directory stops the command before
					// anything is deleted or created.
					if (!isInsideDir(new File(basedir), file)) {
						System.err.println("App name is invalid.");
						return;
					}
					// An existing directory with this name is deleted with all its contents. If a
					// plain file has this name, mkdir fails and only the path is printed.
					if (file.exists() && file.isDirectory()) {
						FileUtils.forceDelete(file);
					}
					if (file.mkdir()) {
						file=new File(appdir + File.separator+"app");
						file.mkdir();
						file=new File(appdir + File.separator+"conf");
						file.mkdir();
						file=new File(appdir + File.separator+"bin");
						file.mkdir();
						file=new File(appdir + File.separator+"lib");
						file.mkdir();
						try (FileWriter writer = new FileWriter(appdir + File.separator+ "app.yaml")) {
							yaml.dump(appConfig, writer);
						}
						// Later reads of user.dir in this process see the new app directory.
						System.setProperty("user.dir", appdir);
					}
					System.out.println("App directory : " + appdir);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void help() {
		System.out.println("Generate a app directory in local.");
		System.out.println("Usage: sce apps:generate [--appid appid]");
	}

}
