/*
 * Sends a logout request over a Netty channel and prints the server's reply. No options are
 * parsed, and the appid check is switched off.
 */
package com.sohu.sce.cli.command;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class LogoutCommand extends CliCommand {
    
    public LogoutCommand(String action){
        this.action = action;
        this.checkAppid = false;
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
            // The message is printed whatever the result code is.
            System.out.println(message);
        }
    
    }

    @Override
    public void help() {
        System.out.println("Logout the specified user.");
        System.out.println("Usage: sce logout");
    }

}
