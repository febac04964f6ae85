/*
 * Lists an app's custom domains: execute connects with the inner Handler, which prints the reply
 * for this command's action as a table of urls padded to 40 characters next to their status.
 */
package com.sohu.sce.cli.command;

import com.sohu.sce.cli.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class DomainCommand extends CliCommand {
	
	public DomainCommand(String action){
		this.action = action;
	}

	@Override
	public void execute() throws Exception {
		final ChannelFuture future = connect(new Handler());
		
		Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
						future.getChannel().close()
								.addListener(new ChannelFutureListener() {
									@Override
									public void operationComplete(ChannelFuture future) throws Exception {
									}
								});
					}
				});

	}

	private class Handler extends ClientHandler {

		@Override
		void resultHandler(String event, String data, Channel channel) {
			try {
				// Compares the event with this command's own action rather than a fixed name;
				// every other reply goes to stderr.
				if (action.equals(event)) {
					List<Map<String, Object>> domains = JsonUtils.toBean(data, List.class);
					
					System.out.println("domains                                 \tstatus");
					System.out.println("------------------------------------------------------");
					
					String url = null;
					
					for(Map<String, Object> domain : domains){
						url = (String) domain.get("url");
						int len = url.length();
						// E.g. a 15-character url gets 25 trailing spaces; one of 40 or more gets
						// none.
						for(int i=0;i<(40-len);i++){
							url +=" ";
						}
						System.out.println(url + "\t" + domain.get("status"));
					}
					
				} else {
					System.err.println(data);
				}
			} catch (Exception e) {
				// Parse failures and entries without a url land here and show only the exception
				// message.
				System.err.println(e.getMessage());
			}
		}
	}

	@Override
	public void help() {
		System.out.println("Default: List the domains of the specified application.");
		System.out.println("Usage:   sce domains[:add|remove|clear] [--appid $appid]");
	}
}
