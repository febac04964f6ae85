/*
 * Asks the server for the application's URL and opens it in a browser. Any other reply is printed
 * instead.
 */
package com.sohu.sce.cli.command;

import com.sohu.sce.cli.util.BareBonesBrowserLaunch;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class OpenCommand extends CliCommand {
    
    public OpenCommand(String action){
        this.action = action;
    }

    @Override
    public void execute() throws Exception {
        final ChannelFuture future = connect(new Handler());
        
        // Closes the channel when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread(){
            @Override
            public void run(){
                future.getChannel().close().addListener(new ChannelFutureListener(){
                    @Override
                    public void operationComplete(ChannelFuture future) throws Exception {
                    }
                });
            }
        });
    }
    
    private class Handler extends ClientHandler {
        
        @Override
        void resultHandler(String result, String message, Channel channel) {
            if(OpenCommand.this.action.equals(result)){
                BareBonesBrowserLaunch.openURL("http://"+message);
            }else{
                System.out.println(message);
            }
        }
    
    }

    @Override
    public void help() {
        System.out.println("Open an current url of the specified application in browser.");
        System.out.println("Usage  : sce apps:open [--appid $appid]");
    }

}
