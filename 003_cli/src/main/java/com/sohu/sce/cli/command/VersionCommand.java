/*
 * Lists an application's versions. The handler passed to connect receives the server's reply. When
 * the reply's result tag equals the command's action, it parses the message as a JSON list of maps
 * and prints one row per version with its create time and current flag. Any other result goes to
 * standard error.
 */
package com.sohu.sce.cli.command;

import com.sohu.sce.cli.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class VersionCommand extends CliCommand {
	
	public VersionCommand(String action) {
		this.action = action;
	}
	
	@Override
	public void execute() throws Exception {
		final ChannelFuture future = connect(new Handler());
		// Closes the channel when the JVM shuts down; the close listener does nothing.
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public void run() {
     			future.getChannel().close().addListener(new ChannelFutureListener() {
 					public void operationComplete(ChannelFuture channelFuture)	throws Exception {}
 				});
     		}
		});
	}
	
	private class Handler extends ClientHandler {
		
		@Override
		void resultHandler(String result,String message,Channel channel){
			try {
				if(action.equals(result)){
					List<Map<String,Object>> versions = JsonUtils.toBean(message, List.class);
					System.out.println("version\t\tcreate time        \tcurrent");
					System.out.println("------------------------------------------------------");
					for(Map<String,Object> version:versions){
						System.out.println(version.get("version")+"\t\t"+version.get("create time")+"\t"+version.get("current"));
					}
				}
				else {
					System.err.println(message);
				}
			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}
		}
	}

	@Override
	public void help() {
		System.out.println("Default : List the versions of the specified application.");
		System.out.println("Usage   : sce versions[:add|set] [--appid $appid]");
	}
}
