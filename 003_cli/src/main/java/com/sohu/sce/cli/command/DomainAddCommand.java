/*
 * Adds a custom domain to an app. After the inherited checks of super.verify, verify takes the
 * domain from -d or --domain or from a prompt, matches it against DOMAIN_PATTERN and stores it in
 * the headers map. execute connects with the inner Handler, which prints a returned domains list
 * as a padded table and any other reply as plain text.
 */
package com.sohu.sce.cli.command;

import com.sohu.sce.cli.util.JsonUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class DomainAddCommand extends CliCommand {

	public DomainAddCommand(String action) {
		this.action = action;
	}

	/**
	 * Domain name: dot-separated labels of up to 63 characters each.
	 */
	private static final Pattern DOMAIN_PATTERN = Pattern.compile("[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?");
	
	@Override
	public void verify() throws Exception {
		super.verify();

		for(int i=1;i<args.length;i++){
			if("--domain".equalsIgnoreCase(args[i]) || "-d".equalsIgnoreCase(args[i])){
				checkArg(i, "Domain is invalid.");
				
				if(!DOMAIN_PATTERN.matcher(args[i+1]).matches()){
					System.err.println("Domain is invalid.");
					System.exit(0);
				}
				
				headers.put("domain", args[i+1]);
			}
		}
		
		// Reached only when no flag supplied the domain; the prompted value gets the same pattern
		// check.
		if(!headers.containsKey("domain")){
			String domain = readLine("Please enter domain: ");
			
			if(!DOMAIN_PATTERN.matcher(domain).matches()){
				System.err.println("Domain is invalid.");
				System.exit(0);
			}
			
			headers.put("domain", domain);
		}
	}

	@Override
	public void execute() throws Exception {
		final ChannelFuture future = connect(new Handler());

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

		@Override
		void resultHandler(String event, String data, Channel channel) {
			try {
				if ("domains".equals(event)) {
					List<Map<String, Object>> domains = JsonUtils.toBean(data, List.class);

					System.out.println("domains                                 \tstatus");
					System.out.println("------------------------------------------------------");

					String url = null;

					for (Map<String, Object> domain : domains) {
						url = (String) domain.get("url");
						// Pads each url to 40 characters so the status column lines up, e.g. a.com
						// (5) gets 35 spaces; a url of 40 or more is printed unpadded.
						int len = url.length();
						for (int i = 0; i < (40-len); i++) {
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
		System.out.println("Add an domain of the specified application.");
		System.out.println("Usage  : sce domains:add [--appid $appid]");
		System.out.println("Options:");
		System.out.println("         -d | --domain\t the new domain");
	}
}
