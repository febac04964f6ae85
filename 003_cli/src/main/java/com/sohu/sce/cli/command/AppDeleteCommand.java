/*
 * Deletes one application after asking for its name. verify runs the inherited checks and then
 * stores the typed name in the "appname" header. The Handler prints the server's reply.
 */
package com.sohu.sce.cli.command;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * <p>
 * <b>实现功能</b>：<br>
 * 		删除当前用户指定的应用
 * <b>使用示例</b>：<br>
 * 		sce apps:delete [--appid appid]
 */
public class AppDeleteCommand extends CliCommand {

	public AppDeleteCommand(String action) {
		this.action=action;
	}
	
	@Override
	public void verify() throws Exception {
		// The inherited checks run before the prompt. A null answer ends the process, so no
		// request is sent without a name.
		super.verify();
		String appname=readLine("Please enter appname:");
		if (appname==null) {
			System.err.println("Please enter appname.");
			System.exit(0);
		}
		headers.put("appname", appname);
	}

	@Override
	public void execute() throws Exception {
		ChannelFuture future=connect(new Handler());
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public void run() {
				future.getChannel().close().addListener(new ChannelFutureListener() {
					@Override
					public void operationComplete(ChannelFuture channelFuture)throws Exception {}
					
				});
			}
		});
	}
	private class Handler extends ClientHandler{

		@Override
		void resultHandler(String result, String message, Channel channel) {
			// A result equal to this command's action string counts as success and its message
			// goes to stdout. Any other result goes to stderr.
			if (AppDeleteCommand.this.action.equals(result)) {
				System.out.println(message);
			}else{
				System.err.println(message);
			}
		}
	}

	@Override
	public void help() {
		System.out.println("Delete the specified application.");
		System.out.println("Usage: sce apps:delete [--appid appid]");
	}

}
