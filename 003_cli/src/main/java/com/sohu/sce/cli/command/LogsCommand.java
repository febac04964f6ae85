/*
 * Requests log lines of the type passed to the constructor, sent as the cmd header. verify turns
 * -f, -n, -d and grep into headers. The Handler prints each message whose result equals the action
 * and exits on an error result.
 */
package com.sohu.sce.cli.command;

import java.text.SimpleDateFormat;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class LogsCommand extends CliCommand {
    
    /**
     * Static and used only to check that a -d value matches yyyyMMdd, for example 20130911.
     */
    private static final SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Row count, 10 unless -n sets it.
     */
    private int n = 10;
    
    public LogsCommand(String type, String action){
        this.action = action;
        headers.put("cmd", type);
    }
    
    @Override
    public void verify() throws Exception {
        super.verify();
        
        boolean befollow = false;
        String grep = null;
        String date = null;
        for (int i = 1; i < args.length; i++) {
            if("-f".equalsIgnoreCase(args[i])){
                befollow = true;
            }else if("-n".equalsIgnoreCase(args[i])){
                checkArg(i, "Rows is invalid.");
                try{
                    n = Integer.parseInt(args[i+1]);
                }catch(NumberFormatException ex){
                    System.err.println("Rows is invalid.");
                    System.exit(0);
                }
                // Values above 10000 exit. Zero or negative values pass here and are replaced
                // below.
                if(n>10000){
                    System.err.println("Rows is too large.");
                    System.exit(0);
                }
            }else if(args[i].equalsIgnoreCase("grep")){
                if(i+1 >= args.length){
                    System.err.println("Grep is invalid.");
                    System.exit(0);
                }
                grep = args[i+1];
                // strip surrounding quotes: 'xxx' | "xxx"
                if(grep.length()>1 && (grep.charAt(0)=='\'' && grep.charAt(grep.length()-1)=='\'' || grep.charAt(0)=='"' && grep.charAt(grep.length()-1)=='"')){
                    grep = grep.substring(1, grep.length()-1);
                }
            }else if("-d".equalsIgnoreCase(args[i]) || "--date".equalsIgnoreCase(args[i])){
                checkArg(i, "Date is invalid.");
                date = args[i+1];
                // validate format
                sf.parse(date);
            }
        }
        headers.put("befollow", befollow+"");
        // A positive n is sent as given. Otherwise the default depends on follow mode: -n 0 -f
        // sends 10, and -n 0 alone sends 100.
        headers.put("n", n>0?n+"" : befollow?"10":"100");
        if(grep!=null)
            headers.put("grep", grep);
        if(date!=null)
            headers.put("date", date);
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
        
        @Override
        void resultHandler(String result, String message, Channel channel) {
            // Results other than the action or error are ignored without output.
            if(LogsCommand.this.action.equals(result)){
                System.out.println(message);
            }else if("error".equals(result)){
                System.err.println(message);
                System.exit(0);
            }
        }
    
    }

    @Override
    public void help() {
        System.out.println("Print the last 10 lines of each FILE to standard output.");
        System.out.println("With more than one FILE, precede each with a header giving the file name.");
        System.out.println("Usage: sce logs:[access|app|stdout|stderr] [--appid appid]");
        System.out.println("Options:");
        System.out.println("        -f \t Be follow");
        System.out.println("        -n \t Output the last N lines, instead of the last 10");
        System.out.println("        -d | --date \t Output the last N lines at date,format ex:20130911");
        System.out.println("        grep \t Search for PATTERN in each FILE or standard input.");
    }

}
