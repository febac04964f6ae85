/*
 * Renames an application. verify takes the new name from -n/--name or from a prompt, checks it
 * against APP_NAME_PATTERN, asks for confirmation, and keeps it in the "newname" header. On
 * success the Handler prints the returned URL.
 */
package com.sohu.sce.cli.command;

import java.util.regex.Pattern;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * <p>
 * <b>实现功能</b>：<br>
 * 	      修改当前应用名
 * <b>使用示例</b>：<br>
 * 		  sce apps:rename [--appid appid]
 */
public class AppRenameCommand extends CliCommand {

	/**
	 * Only ASCII letters and digits, 3 to 25 of them, can match. For example, "blog01" matches,
	 * but "ab" and "my-app" do not.
	 */
	private static final Pattern APP_NAME_PATTERN=Pattern.compile("^(?!_)(?!.*?_$)[a-zA-Z0-9]{3,25}+$");
	
	public AppRenameCommand(String action) {
		this.action=action;
	}
	/**
     *验证并校验命令行输入参数的正确性
     */
	@Override
	public void verify() throws Exception {
		super.verify();
		// The scan starts at 1, skipping the command name. If the flag appears more than once, the
		// last value wins because each put overwrites the one before.
		for(int i=1;i<args.length;i++){
			if ("--name".equalsIgnoreCase(args[i]) || "-n".equalsIgnoreCase(args[i])) {
				checkArg(i, "Appname is invalid.");
				headers.put("newname", args[i+1]);
			}
		}
		// The prompt appears only when no flag supplied a name. A null or empty answer exits.
		if (!headers.containsKey("newname")) {
			String newname=readLine("Please enter new name : ");
			if (newname==null || "".equals(newname)) {
				System.err.println("Please enter new name.");
				System.exit(0);
			}
			headers.put("newname", newname);
		}
		if (!APP_NAME_PATTERN.matcher(headers.get("newname")).matches()) {
			System.err.println("Appname is invalid,pattern : ^(?!_)(?!.*?_$)[a-zA-Z0-9]{3,25}+$");
			System.exit(0);
		}
		// Any answer other than y or yes (in any case), including null, exits without sending the
		// rename.
		String y=readLine("Are you sure rename? (y/n) ");
		if (!"y".equalsIgnoreCase(y) && !"yes".equalsIgnoreCase(y)) {
			System.exit(0);
		}
	}

	@Override
	public void execute() throws Exception {
		ChannelFuture future=connect(new Handler());
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public void run() {
				future.getChannel().close().addListener(new ChannelFutureListener() {
					public void operationComplete(ChannelFuture channelFuture)throws Exception {
						if (channelFuture.isSuccess() && channelFuture.isDone()) {
							System.out.println();
						}
					}
				});
			}
		});
	}
	
	private class Handler extends ClientHandler{

		@Override
		void resultHandler(String result, String message, Channel channel) {
			// On success the message is the app's new URL.
			if (AppRenameCommand.this.action.equals(result)) {
				System.out.println("Checking......Success.");
				System.out.println("New url:"+message);
			}else{
				System.err.println(message);
			}
		}
	}

	@Override
	public void help() {
		System.out.println("Rename the App.");
		System.out.println("Usage: sce apps:rename [--appid appid]");
		System.out.println("Options:");
		System.out.println("         -n | --name \t The new name");
	}

}
