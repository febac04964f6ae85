/*
 * Asks the server to clear all custom domains of an app once the user confirms, then prints the
 * reply, showing a domains event as a table of url and status.
 */
package com.sohu.sce.cli.command;

import com.sohu.sce.cli.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class DomainClearCommand extends CliCommand {

	public DomainClearCommand(String action) {
		this.action = action;
	}

	@Override
	public void verify() throws Exception {
		super.verify();

		// Closed input, like any answer but y or yes, exits, so clearing needs a confirmation.
		String y = readLine("Are you sure clear? (y/n): ");
		if ("y".equalsIgnoreCase(y) || "yes".equalsIgnoreCase(y)) {
			// only invoke the method execute.
		} else {
			System.exit(0);
		}
	}

	@Override
	public void execute() throws Exception {
		// The shutdown hook closes the channel when the JVM exits, including through the
		// System.exit in verify.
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
				if ("domains".equals(event)) {
					// A reply that is not a list of maps, or an entry with no url, ends in the
					// catch below, which prints only the exception message to stderr.
					List<Map<String, Object>> domains = JsonUtils.toBean(data, List.class);

					System.out.println("domains                                 \tstatus");
					System.out.println("------------------------------------------------------");

					String url = null;

					for (Map<String, Object> domain : domains) {
						url = (String) domain.get("url");
						int len = url.length();
						// E.g. a 12-character url gets 28 trailing spaces; longer urls are left as
						// they are.
						for (int i = 0; i < (40 - len); i++) {
							url += " ";
						}
						System.out.println(url + "\t" + domain.get("status"));
					}

				} else {
					System.out.println(data);
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
		}
	}

	@Override
	public void help() {
		System.out.println("Clear all cutsom domains of the specified application.");
		System.out.println("Usage  : sce domains:clear [--appid $appid]");
	}
}
