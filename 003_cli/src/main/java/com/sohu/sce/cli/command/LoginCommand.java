/*
 * Logs a user in over a Netty channel. verify collects the username and an optional password into
 * the shared headers map, then execute connects with a Handler that runs the login exchange. The
 * Handler either sends the password at once or has the server check the username first. It then
 * reacts to each server result by prompting for a password, retrying after a rejected one, or
 * keeping the returned token and printing a welcome text.
 */
package com.sohu.sce.cli.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpVersion;

public class LoginCommand extends CliCommand {
    
    public LoginCommand(String action){
        this.action = action;
        this.checkAppid = false;
    }
    
    @Override
    public void verify() throws Exception{
        super.verify();
        headers.put("timestamp", (System.currentTimeMillis())+"");
        
        // Options are scanned from index 1, and a repeated -u or -p overwrites the earlier value.
        for (int i = 1; i < args.length; i++) {
            if("-u".equalsIgnoreCase(args[i]) || "--userid".equalsIgnoreCase(args[i])){
                checkArg(i, "Username is invalid.");
                headers.put("username", args[i+1]);
            }
            
            if("-p".equalsIgnoreCase(args[i]) || "--password".equalsIgnoreCase(args[i])){
                // A trailing -p with no value prints an error and exits with status 0.
                if(i+1 >= args.length){
                    System.err.println("Password is invalid.");
                    System.exit(0);
                }
                headers.put("password", args[i+1]);
            }
        }
        
        if(!headers.containsKey("username")){
            String username = readLine("Username:");
            // A null from readLine and an empty answer both end the process.
            if(username==null || "".equals(username)){
                System.err.println("Please enter your username.");
                System.exit(0);
            }
            headers.put("username", username);
        }
        
        // Removes any stored token so that no token header goes into the request that
        // checkPassword builds from headers.
        headers.remove("token");
        
    }
    
    @Override
    public void execute() throws Exception {
        
        final ChannelFuture future = connect(new Handler());
        
        // On JVM shutdown the channel is closed, and the listener on that close does nothing.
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
        /**
         * Counts password attempts, starting at 1.
         */
        private int retry = 1;
        
        @Override
        void initHandler(ChannelHandlerContext ctx) throws Exception {
            // A password given with -p is URL-encoded in UTF-8 before the first request. Without
            // one, check=username sends only the username for checking, and the password is asked
            // for later.
            String password = headers.get("password");
            if(password!=null){
                headers.put("password", URLEncoder.encode(password, "UTF-8"));
            }else{
                headers.put("check", "username");
            }
            super.initHandler(ctx);
        }
        
        @Override
        void resultHandler(String result, String message, Channel channel) {
            if("username_error".equals(result)){
                System.err.println(message);
            }else if("password_error".equals(result)){
                // First failure prints retry 1 and prompts again, second prints retry 2 and
                // prompts again, third prints retry 3 and closes the channel, so at most three
                // passwords are tried.
                System.err.println(message+"......retry "+retry);
                if(retry<3){
                    // The rejected password is removed so that checkPassword prompts for a new one
                    // instead of resending it.
                    headers.remove("password");
                    checkPassword(channel);
                }else{
                    channel.close();
                }
                retry++;
            }else if("username".equals(result)){
                checkPassword(channel);
            }else if("login".equals(result)){
                // The message carries the token. If resetProperty fails, the error is printed, but
                // the welcome text and success line still appear.
                TOKEN = message;
                try {
                    resetProperty(null, TOKEN, null);
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }
                welcomeSCE();
                System.out.println("Login success.");
            }else{
                System.out.println(message);
            }
        }
        
        private void checkPassword(Channel channel){
            // Prompts only when no password is stored, so a -p value is reused. An empty or null
            // entry exits.
            if(!headers.containsKey("password")){
                char[] passwordArray = readPassword("Enter your secret password: ");
                if(passwordArray == null || passwordArray.length == 0){
                    System.err.println("Please enter your password.");
                    System.exit(0);
                }
                try {
                    headers.put("password", URLEncoder.encode(new String(passwordArray), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            
            // Copies every collected header onto a POST to action.do, then adds action=login and
            // check=password.
            HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, "action.do");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
            request.addHeader("action", "login");
            request.addHeader("check", "password");
            
            if(LoginCommand.this.isDebug){
                System.out.println(request);
            }
            channel.write(request);
        }
    
    }
    
    /**
     * Reads the motd resource from the context class loader, falling back to this class's loader,
     * and decodes it with the platform default charset. The finally block prints whatever was
     * read, which may be nothing.
     */
    private void welcomeSCE(){
        InputStream is = null;
        BufferedReader reader = null;
        String fileName = "motd";
        StringBuilder sb = new StringBuilder();
        
        try {
            is = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
            if (is == null)
                is = getClass().getClassLoader().getResourceAsStream(fileName);
            if (is != null) {
                reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        } finally {
            System.out.println(sb);
            try {
                if (reader != null)
                    reader.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }
        
    }

    @Override
    public void help() {
        System.out.println("Login the specified user.");
        System.out.println("Usage: sce login");
        System.out.println("Options:");
        System.out.println("         -u | --userid \t Username");
        System.out.println("         -p | --password \t Password");
        System.exit(0);
    }

}
