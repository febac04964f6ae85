/*
 * Sets the current version of an application. verify fills the shared headers with v, taken from a
 * -v or --version argument or prompted for, and with restart=yes. execute then connects, and the
 * handler prints the version table from a versions reply, or any other message as an error.
 */
package com.sohu.sce.cli.command;

import com.sohu.sce.cli.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class VersionSetCommand extends CliCommand {
	
	public VersionSetCommand(String action) {
		this.action = action;
	}
	
	@Override
	public void verify() throws Exception {
		super.verify();
		
		// Scanning starts at args[1]; for versions:set -v 3 the header v becomes 3. checkArg is
		// called with the flag's index before args[i+1] is read, and a repeated flag keeps the
		// last value.
		for(int i=1;i<args.length;i++){
			if("-v".equalsIgnoreCase(args[i]) || "--version".equalsIgnoreCase(args[i])){
				checkArg(i, "Version is invalid.");
				headers.put("v", args[i+1]);
			}
		}
		
		if(!headers.containsKey("v")){
			//ask for the version.
			String version = readLine("Please enter version: ");
			// A null or empty answer exits before any connection is made.
			if( version==null || "".equals(version) ){
				System.err.println("Please enter version.");
				System.exit(0);
			}
			
			headers.put("v", version);
		}
		
		// Every set request asks for a restart, whether the version came from the arguments or the
		// prompt.
		headers.put("restart", "yes");
	}
	
	@Override
	public void execute() throws Exception {
		
		final ChannelFuture future = connect(new Handler());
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
				
				if("versions".equals(result)){
					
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
		System.out.println("Set an version of the specified application.");
		System.out.println("Usage  : sce versions:set [--appid $appid]");
		System.out.println("Options:");
		System.out.println("         -v | --version \t the version");
	}
}
