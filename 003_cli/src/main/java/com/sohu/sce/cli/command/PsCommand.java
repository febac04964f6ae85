/*
 * Lists an application's instances. The Handler turns a reply whose result equals the action into
 * a table with pid, name, status and version columns. Other replies are printed as they are.
 */
package com.sohu.sce.cli.command;

import com.sohu.sce.cli.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class PsCommand extends CliCommand {
    
    public PsCommand(String action){
        this.action = action;
    }

    @Override
    public void execute() throws Exception {
        final ChannelFuture future = connect(new Handler());
        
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
        
        @SuppressWarnings("rawtypes")
        @Override
        void resultHandler(String result, String message, Channel channel) {
            try {
                if(PsCommand.this.action.equals(result)){
                    System.out.println("PID\tINSTANCE                            \t\tSTATUS\tVERSION");
                    System.out.println("-----------------------------------------------------------------------");
                    // The message is converted into a List whose elements are read as maps of
                    // field name to value.
                    List<Map<String, Object>> instances = JsonUtils.toBean(message,List.class);
                    for (Map<String, Object> inst : instances) {
                        // A missing key prints as null. Name and status are separated by two tabs
                        // to line up under the header.
                        System.out.println(inst.get("pid")+"\t"+inst.get("name")+"\t\t"+inst.get("status")+"\t"+inst.get("version"));
                    }
                }else{
                    System.out.println(message);
                }
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }
        }
    
    }

    @Override
    public void help() {
        System.out.println("Default : List the instances of the specified application.");
        System.out.println("Usage   : sce ps[:restart|stop] [--pid|-p $pid] [--instance|-n $instance]");
    }
}
