/*
 * Drives the versions:add flow over one channel. The server's reply to the action carries a new
 * version number. The user confirms, the app directory is checked, and the directory is zipped
 * into the temp directory and posted as a deploy request. Later replies drive the rest: progress
 * messages advance a byte count drawn as a bar, an upload reply triggers a versions request, and
 * that reply prints the version table. The handler's file field links zipping, deploy and progress
 * display, so zipping must happen before any progress reply.
 */
package com.sohu.sce.cli.command;

import com.sohu.sce.cli.util.JsonUtils;
import com.sohu.sce.cli.util.ProgressBar;
import com.sohu.sce.cli.util.ProgressThread;
import com.sohu.sce.cli.util.ZipFileWithTier;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelFutureProgressListener;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpVersion;

public class VersionAddCommand extends CliCommand {
	
	/**
	 * Defaults to the working directory when the command is built, and is replaced by a typed
	 * directory if that one fails checkAppDir.
	 */
	private String sceappdir = System.getProperty("user.dir");
	
	public VersionAddCommand(String action) {
		this.action = action;
	}
	
	@Override
	public void execute() throws Exception {
		// The shutdown hook closes the channel whenever the JVM exits, including through the
		// System.exit(0) calls in the handler; the close listener does nothing.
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

		/**
		 * Running total of bytes reported by progress replies; with a 1000-byte zip, messages of
		 * 400 then 300 put the bar at 700 of 1000.
		 */
		private AtomicInteger loaded = new AtomicInteger(0);
		
		/**
		 * Archive produced by zipFile; deploy and the progress branch both read its length.
		 */
		private File file = null;
		
		@Override
		void resultHandler(String result,String message,final Channel channel){
			try {
				if(action.equals(result)){
					// The message is the new version number as text; a non-numeric one throws and
					// lands in the catch below.
					int newversion = Integer.parseInt(message);
					System.out.println("The new version:"+newversion);
					
					String y = readLine("Do you deploy app ? (y/n) ");
					// Only an exact y or yes continues; any other answer, including null, closes
					// the channel and exits.
					if(!"y".equals(y) && !"yes".equals(y)){
						channel.close();
						System.exit(0);
					}
					else{
						// The default directory is tried first, and only if it fails is the user
						// asked; an empty answer or a directory that also fails ends the program.
						if(!checkAppDir(sceappdir)){
							//load the dir again.
							String dir = readLine("Please set your app's dir: ");
		        			if( dir==null || "".equals(dir) ){
		        				System.err.println("Please enter your app's dir.");
		        				channel.close();
		        				System.exit(0);
		        			}
		        			
		        			if(!checkAppDir(dir)){
		        				System.err.println("Current directory does not have the app.yaml,please create one.");
		        				channel.close();
		        				System.exit(0);
		        			}
		        			
		        			sceappdir = dir;
						}
						// The chosen directory is also stored as user.dir, while zipping reads
						// sceappdir directly.
						System.setProperty("user.dir",sceappdir);
						
						file = zipFile(channel);
						//deploy
						deploy(channel,newversion);
					}
				}
				else if("versions".equals(result)){
					List<Map<String,Object>> versions = JsonUtils.toBean(message, List.class);
					System.out.println("version\t\tcreate time        \tcurrent");
					System.out.println("------------------------------------------------------");
					for(Map<String,Object> version:versions){
						System.out.println(version.get("version")+"\t\t"+version.get("create time")+"\t"+version.get("current"));
					}
				}
				else if("progress".equals(result)){
					System.out.print(ProgressBar.showBarByPoint(loaded.addAndGet(Integer.parseInt(message)), file.length(), 60)+'\r');
				}
				else if("upload".equals(result)){
					System.out.println(message);
					// An upload reply is followed by a request for the version list, carrying the
					// shared headers plus action=versions; its reply is handled by the versions
					// branch above.
					HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1,HttpMethod.GET, "action.do");
			        for (Map.Entry<String,String> entry : headers.entrySet()) {
			        	request.addHeader(entry.getKey(), entry.getValue());
			        }
			        request.addHeader("action", "versions");
				
			        if (isDebug) System.out.println(request);
			        
			        channel.write(request);
				}
				else{
					System.out.println(message);
				}
			} catch (Exception ex) {
				// Any failure, such as a bad number or an unreadable file, prints its message and
				// closes the channel.
				System.err.println(ex.getMessage());
				channel.close();
			}
		}
		
		private File zipFile(Channel channel){
			ProgressThread progress = new ProgressThread();
			progress.setListener(new ProgressThread.ProgressListener(){
				public void execute() {
					System.out.print('.');
				}
				public void stop() {
					System.out.println();
				}

				public void start() {
					System.out.print("Building");
				}
			});
			progress.start();
			
			File f = new File(sceappdir);

			// The archive path is the temp directory plus the app folder's name with .zip, so a
			// folder named myapp becomes myapp.zip under java.io.tmpdir.
			String app_zip_path = new File(System.getProperty("java.io.tmpdir"),f.getName()+".zip").getAbsolutePath();
			File file = new File(app_zip_path);
			ZipFileWithTier.zipFileWithTier(sceappdir, file);
			
			long fileLength = file.length();
			// 200*1024*1024 is 209,715,200 bytes; an archive of that size or more stops the
			// program.
			if(fileLength >= 200*1024*1024L){
				System.err.println("Limit 200MB.");
				channel.close();
				System.exit(0);
			}
			
			progress.stopProgress();
			System.out.println("Compress "+file+" was finished.");
			
			return file;
		}

		private void deploy(Channel ch,int version) throws Exception {
			final HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1,HttpMethod.POST, "action.do");
			request.addHeader(HttpHeaders.Names.CONTENT_TYPE, HttpHeaders.Values.APPLICATION_X_WWW_FORM_URLENCODED);
			request.addHeader(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
			for (Map.Entry<String,String> entry : headers.entrySet()) {
	        	request.addHeader(entry.getKey(), entry.getValue());
	        }
			long fileLength = file.length();
			request.addHeader("action", "deploy");
			request.addHeader("version", version);
			request.addHeader("fileName", file.getName());
			request.addHeader("clientos", System.getProperty("os.name",""));
			HttpHeaders.setContentLength(request, fileLength);
			// The whole archive is loaded into one buffer; the 200MB cap keeps the length well
			// within int range for both casts.
			ChannelBuffer channelBuffer = ChannelBuffers.buffer((int)fileLength);
			try (FileInputStream in = new FileInputStream(file)) {
				channelBuffer.writeBytes(in, (int) fileLength);
			}
			request.setContent(channelBuffer);
	        
			// The listener redraws the bar from the bytes written so far against the total, and
			// ends the line once the write succeeds.
			ch.write(request).addListener(new ChannelFutureProgressListener() {

				public void operationComplete(ChannelFuture future) {
					if (future.isSuccess()) {
						System.out.println();
					}
				}

				public void operationProgressed(ChannelFuture channelfuture,
						long amount, long current, long total) {
					System.out.print(ProgressBar.showBarByPoint(current, total, 60)+'\r');
				}
			});
	        
	        if (isDebug) System.out.println(request);
		}
	}

	@Override
	public void help() {
		System.out.println("Add new version the specified application.");
		System.out.println("Usage  : sce versions:add [--appid appid]");
	}
}
