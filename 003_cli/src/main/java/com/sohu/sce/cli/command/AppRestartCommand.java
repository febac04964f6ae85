/*
 * Restarts one application once the user confirms. The Handler prints whatever message the server
 * returns, whether it reports success or failure.
 */
package com.sohu.sce.cli.command;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * <p>
 * <b>实现功能</b>：<br>
 * 		重启指定的应用
 * <b>使用示例</b>：<br>
 * 		sce apps:restart [--appid appid]
 */
public class AppRestartCommand extends CliCommand {

	public AppRestartCommand(String action) {
		this.action=action;
	}
	
	@Override
	public void verify() throws Exception{
		super.verify();
		// Any answer other than "y" or "yes" (in any case), including null, ends the process, so
		// no restart is sent.
		String y=readLine("Are you sure restart? (y/n) ");
		if (!"y".equalsIgnoreCase(y) && !"yes".equalsIgnoreCase(y)) {
			System.exit(0);
		}
	}

	@Override
	public void execute() throws Exception {
		// The shutdown hook closes this connection's channel as the JVM exits. Its listener takes
		// no action.
		ChannelFuture future=connect(new Handler());
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public void run() {
				future.getChannel().close().addListener(new ChannelFutureListener() {
					public void operationComplete(ChannelFuture channelFuture)throws Exception {}
				});
			}
		});
	}
	private class Handler extends ClientHandler{

		@Override
		void resultHandler(String result, String message, Channel channel) {
			System.out.println(message);
		}
	}

	@Override
	public void help() {
		System.out.println("Restart the App.");
		System.out.println("Usage: sce apps:restart [--appid appid]");
	}

}
