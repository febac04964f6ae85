/*
 * Stops one instance, chosen by pid or instance name. verify collects those into headers, requires
 * at least one, checks that a pid is numeric and asks for confirmation. execute then connects with
 * a handler that prints the server's message.
 */
package com.sohu.sce.cli.command;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class PsStopCommand extends CliCommand {
    
    public PsStopCommand(String action){
        this.action = action;
        this.checkAppid = false;
    }
    
    @Override
    public void verify() throws Exception {
        super.verify();
        
        // ps:stop -p pid | -n instance
        for (int i = 1; i < args.length; i++) {
            // A later -p or -n overwrites an earlier one, and both keys may end up in headers.
            if("-p".equalsIgnoreCase(args[i]) || "--pid".equalsIgnoreCase(args[i])){
                checkArg(i, "Pid is invalid.");
                headers.put("pid", args[i+1]);
            }else if("-n".equalsIgnoreCase(args[i]) || "--instance".equalsIgnoreCase(args[i])){
                if(i+1 >= args.length){
                    System.err.println("Instance is invaid.");
                    System.exit(0);
                }
                checkArg(i, "Instance is invalid.");
                headers.put("instname", args[i+1]);
            }
        }
        // Without pid or instname the process exits with status 0 before any connection is made.
        if(!headers.containsKey("pid") && !headers.containsKey("instname")){
            System.err.println("Please enter pid or name.");
            System.exit(0);
        }
        
        // A pid such as 12a fails Integer.parseInt and exits, while 123 is sent unchanged as text.
        if(headers.containsKey("pid")){
            try{
                Integer.parseInt(headers.get("pid"));
            }catch(NumberFormatException ex){
                System.err.println("Pid is invalid.");
                System.exit(0);
            }
        }
        
        // The stop goes ahead only on y or yes, in any case. Any other answer ends the process.
        String y = readLine("Are you sure stop? (y/n)");
        if(!"y".equalsIgnoreCase(y) && !"yes".equalsIgnoreCase(y)){
            System.exit(0);
        }
    }
    
    @Override
    public void execute() throws Exception {

        // The anonymous handler prints the reply whatever the result code is.
        final ChannelFuture future = connect(new ClientHandler(){
            
            @Override
            void resultHandler(String result, String message, Channel channel) {
                System.out.println(message);
            }
        });
        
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

    @Override
    public void help() {
        System.out.println("Stop an instance.");
        System.out.println("Usage  : sce ps:stop");
        System.out.println("Options:");
        System.out.println("        -p | --pid\t pid of instance");
        System.out.println("        -n | --instance\t instance name");
    }

}
