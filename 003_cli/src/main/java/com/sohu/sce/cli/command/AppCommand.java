/*
 * Lists the user's applications as a text table. execute connects with a Handler, and the Handler
 * parses the JSON reply, reads its "apps" list and prints one row per app. The constructor sets
 * checkAppid to false, which the other commands in this package do not.
 */
package com.sohu.sce.cli.command;

import com.sohu.sce.cli.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * <p>
 * <b>实现功能</b>：<br>
 * 		查看当前用户在sce上部署的所有应用
 * <b>使用示例</b>：<br>
 * 		sce apps
 */
public class AppCommand extends CliCommand {

	public AppCommand(String action) {
		this.action=action;
		this.checkAppid=false;
	}
	
	@Override
	public void execute() throws Exception {
		// The shutdown hook closes the connection's channel when the JVM shuts down. Its listener
		// does nothing once the close completes.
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

	class Handler extends ClientHandler{

		@SuppressWarnings("unchecked")
		@Override
		void resultHandler(String result, String message,	Channel channel) {
			try {
				// The reply is expected to be a JSON object with an "apps" array of objects. Any
				// parse or cast failure is printed as a stack trace below.
				Map<String, Object> resultMap=JsonUtils.toBean(message, Map.class);
				List<Map<String, Object>> apps=(List<Map<String, Object>>)resultMap.get("apps");
				System.out.println("appid\tname                 \ttype\tversion\tstatus\tcreatetime");
				System.out.println("-------------------------------------------------------------------------------");
				String name=null;
				int len=0;
				for(Map<String, Object> app:apps){
					// Each name is right-padded with spaces to 21 characters to line up with the
					// header's name column. For example, "blog" (4 characters) gets 17 spaces.
					// Names of 21 or more characters are left as they are.
					name=(String)app.get("name");len=name.length();
					for(int i=0;i<21-len;i++){
						name+=" ";
					}
					System.out.println(app.get("appid")+"\t"+name+"\t"+app.get("type")+"\t"+app.get("currentversion")+"\t"+app.get("status")+"\t"+app.get("createtime"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Closing in finally releases the channel even when parsing or printing fails.
				channel.close();
			}
		}
	}

	@Override
	public void help() {
		System.out.println();
		System.out.println("Default : List the specified applications.");
		System.out.println("Usage: sce apps[:info|open|rename|generate|restart|stop|deploy --appid $appid]");
	}

}
