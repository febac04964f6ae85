/*
 * Shows the details of one application. The Handler parses the JSON reply into a map and prints
 * labelled fields two per row. The appid comes from the request headers, not the reply. Replies
 * whose result differs from this command's action are printed raw to stderr.
 */
package com.sohu.sce.cli.command;

import com.sohu.sce.cli.util.JsonUtils;

import java.util.Map;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * <p>
 * <b>实现功能</b>：<br>
 * 		查看应用的详细信息
 * <b>使用示例</b>：<br>
 * 		sce apps:info [--appid appid]
 */
public class AppInfoCommand extends CliCommand {

	public AppInfoCommand(String action) {
		this.action=action;
	}
	
	@Override
	public void execute() throws Exception {
		ChannelFuture future=connect(new Handler());
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public void run() {
				future.getChannel().close().addListener(new ChannelFutureListener() {
					public void operationComplete(ChannelFuture channelFuture)throws Exception {
						// The blank line appears only after a successful close.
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
				if (AppInfoCommand.this.action.equals(result)) {
					Map<String, Object> appinfo=JsonUtils.toBean(message, Map.class);
					// The whole map is printed raw first, before the formatted rows.
					System.out.println(appinfo);
					// A key missing from the reply prints as "null", since the map returns null
					// and string concatenation renders it as that word.
					System.out.println("Appid            :\t"+AppInfoCommand.this.headers.get("appid")+"\tAppname          :\t"+appinfo.get("name"));
					System.out.println("Current version  :\t"+appinfo.get("currentversion")+"\tStatus           :\t"+appinfo.get("status"));
					System.out.println("App type         :\t"+appinfo.get("type")+"\tTestflag         :\t"+appinfo.get("testFlag"));
					System.out.println("Instances        :\t"+appinfo.get("instances")+"\tAlive Instances  :\t"+appinfo.get("aliveInsCount"));
					System.out.println("Min Instances    :\t"+appinfo.get("minIns")+"\tMax Instances    :\t"+appinfo.get("maxIns"));
					System.out.println("Public ip        :\t"+appinfo.get("publicFlag")+"\tLdap             :\t"+appinfo.get("ldapFlag"));
					System.out.println("Owner            :\t"+appinfo.get("owner"));
					System.out.println("Collaborators    :\t"+appinfo.get("collaborators"));
					System.out.println("IP group         :\t"+appinfo.get("ipGroup"));
					System.out.println("Create time      :\t"+appinfo.get("createTime"));
					// Only "web" apps have a domain line. The literal comes first, so a missing
					// type simply tests false.
					if ("web".equals(appinfo.get("type"))) {
						System.out.println("Domain           :\t"+appinfo.get("url"));
					}
				}else{
					System.err.println(message);
				}
			} catch (Exception e) {
				// On failure only the exception message is shown, with no stack trace.
				System.err.println(e.getMessage());
			}
		}
	}

	@Override
	public void help() {
		System.out.println("Show App details.");
		System.out.println("Usage: sce apps:info [--appid appid]");
	}

}
