/*
 * Holds the shared state and steps of every CLI command: init loads host, port, version and token
 * from a properties file in the user's ".sce" directory into static fields, then adds cliversion
 * and token to the per-instance request headers. verify adds an appid, taken from app.yaml in the
 * working directory or typed in. connect opens a Netty HTTP client and blocks until the channel
 * closes, while a ClientHandler runs the exchange: a first "connected" reply leads to a checkToken
 * request unless the action is login or logout, and "signed" leads to the action request. Other
 * results go to the subclass's resultHandler. The static fields are seen by every command
 * instance, so a change made by init or resetProperty holds for all of them.
 */
package com.sohu.sce.cli.command;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpChunk;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpRequestEncoder;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseDecoder;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * 抽象父类，提供通用方法
 */
public abstract class CliCommand {

	/**
	 * Defaults that init replaces with the stored values. They are static, so every command
	 * instance reads the same ones.
	 */
	protected static String TOKEN = "xxxx";
	protected static String CLI_VERSION = "1.0.3";
	/**
	 * Computed once when the class loads, from the default version, giving
	 * "cli.v1.0.3.properties". A different version read later by init does not rename the file.
	 */
	protected static String CLI_PROP_FILE = "cli.v" + CLI_VERSION + ".properties";// 配置文件名
	protected static String CLI_SERVER_HOST = "10.10.50.21";//默认host
	protected static int CLI_SERVER_PORT = 10001;//默认端口

	/**
	 * Sent as HTTP headers on every request built by the handler. Holds appid, cliversion and
	 * token once init and verify have run.
	 */
	protected Map<String, String> headers = new HashMap<>(2); // 请求头
	/**
	 * The parsed app.yaml mapping, set by checkAppDir and empty when the file is not a mapping.
	 */
	protected static Map<String, Object> APPINFO ;
	/**
	 * Set by init. checkArg indexes into it, so init must run before checkArg.
	 */
	protected String[] args = null;
	protected boolean isDebug = false;
	/** 标准输入，无终端（管道、重定向或脚本）时代替控制台 */
	private static final BufferedReader STDIN = new BufferedReader(new InputStreamReader(System.in));
	/**
	 * When false, verify skips all appid work. Subclasses that need no application clear it.
	 */
	protected boolean checkAppid = true;
	/**
	 * Sent as the "action" header by initHandler. "login" or "logout" (in any case) skips the
	 * token check.
	 */
	protected String action = "";
    public CliCommand() {
    }
    public boolean isDebug(){
        return this.isDebug;
    }
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }
    /**
     * An appid set here stops verify from prompting, because verify only prompts when the header
     * is absent. A later app.yaml lookup still overwrites it.
     */
    public void setAppid(String appid){
        this.headers.put("appid", appid);
    }
    /**
     * 初始化用户配置文件
     */
	public void init(String[] args) {
	    // args is stored before the file work, so it is set even if reading the file fails.
	    this.args = args;
        try {
            String path = System.getProperty("user.home") + File.separator + ".sce";
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
            f = new File(path, CLI_PROP_FILE);
            if (!f.exists()) {
                f.createNewFile();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            // A newly created, empty file yields no keys, so each of the four keys below is filled
            // from its current static default and written back.
            InputStream in = new FileInputStream(f);
            Properties property = new Properties();
            property.load(in);
            in.close();
            // For each key, a missing value is filled from the static default, and the static then
            // takes the file's value. After a successful run the file holds all four keys.
            if (!property.containsKey("host"))
                property.setProperty("host", CLI_SERVER_HOST);
            CLI_SERVER_HOST = property.getProperty("host");
            if (!property.containsKey("port"))
                property.setProperty("port", CLI_SERVER_PORT + "");
            // A non-numeric port such as "abc" throws NumberFormatException into the catch below.
            // The version and token then keep their defaults and the file is not rewritten.
            CLI_SERVER_PORT = Integer.parseInt(property.getProperty("port"));
            if (!property.containsKey("version"))
                property.setProperty("version", CLI_VERSION);
            CLI_VERSION = property.getProperty("version");
            if (!property.containsKey("token"))
                property.setProperty("token", TOKEN);
            TOKEN = property.getProperty("token");
            // store rewrites the whole file with the merged properties, so the defaults filled in
            // above persist.
            FileOutputStream fos = new FileOutputStream(f);
            property.store(fos, "fff");
            fos.close();
        } catch (Exception e) {
            // A failure is only printed, and init carries on with whatever static values were set
            // before it.
            e.printStackTrace();
        }
        // Headers are added after the file was read, so they carry the stored version and token,
        // or the values kept when reading or writing the file failed.
        headers.put("cliversion", CliCommand.CLI_VERSION);
        headers.put("token", CliCommand.TOKEN);
	}
	/**
	 * 检查该目录下是否为一个应用
	 * @param userdir
	 * @return
	 */
    boolean checkAppDir(String userdir) {
        // Returns true only when userdir/app.yaml exists and holds an appid that parses as an int.
        // A file without an appid key gives the string "null", which fails parseInt and ends the
        // process. With "appid: 42" the header becomes "42". An appid found here replaces any
        // appid already in the headers.
        try {
            File appYaml = new File(userdir + File.separator + "app.yaml");
            if (appYaml.exists()) {
                FileInputStream fis = new FileInputStream(appYaml);
                // SafeConstructor limits loading to standard YAML types such as maps, lists and
                // scalars, not arbitrary Java classes.
                Yaml yaml = new Yaml(new SafeConstructor());
                Object info = yaml.load(fis);
                IOUtils.closeQuietly(fis);
                // An empty app.yaml, or one that is not a mapping, has no appid and is refused below.
                CliCommand.APPINFO = info instanceof Map ? (Map<String, Object>) info : new HashMap<String, Object>();
                headers.put("appid", CliCommand.APPINFO.get("appid") + "");
                try{
                    Integer.parseInt(headers.get("appid"));
                }catch(NumberFormatException ex){
                    System.err.println("Appid is invalid.");
                    System.exit(0);
                }
                return true;
            }
        } catch (FileNotFoundException e) {
            System.err.println("Current directory don't have an app.yaml,please create one.");
            return false;
        }
        return false;
    }
    
	/**
	 * 从cli中重置property
	 * @param version
	 * @param token
	 * @param host
	 * @throws Exception
	 */
	static void resetProperty(String version, String token, String host) throws Exception {
        // Writes only the arguments that are not null, to both the file and the matching static
        // field, so resetProperty(null, null, "h") keeps the stored version and token. The port is
        // never changed here. Unlike init, exceptions reach the caller.
        String path = System.getProperty("user.home") + File.separator + ".sce";
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(path, CLI_PROP_FILE);
        if (!f.exists()) {
            f.createNewFile();
        }
        if (!f.exists()) {
            f.createNewFile();
        }
        Properties property = new Properties();
        InputStream in = new FileInputStream(f);
        property.load(in);
        in.close();
        if (version != null) {
            property.setProperty("version", version);
            CliCommand.CLI_VERSION = version;
        }
        if (token != null) {
            property.setProperty("token", token);
            CliCommand.TOKEN = token;
        }
        if (host != null) {
            property.setProperty("host", host);
            CliCommand.CLI_SERVER_HOST = host;
        }
        FileOutputStream fos = new FileOutputStream(f);
        property.store(fos, "fff");
        fos.close();
    }
	
	/**
	 * 检查命令行参数
	 * @param index
	 * @param errorMsg
	 */
	protected void checkArg(int index,String errorMsg){
	    // Requires a value after args[index]. For {"config:set", "--host"} with index 1, 1+1 >= 2,
	    // so the process exits.
	    if(index+1>=args.length){ 
	        System.err.println(errorMsg);
	        System.exit(0);
	    }
        // A following "version" (in any case) or another option starting with "-" also counts as a
        // missing value.
        if("version".equalsIgnoreCase(args[index+1])||args[index+1].startsWith("-")){ 
            System.err.println(errorMsg);
            System.exit(0);
        }
	}
    
    /**
     * 执行前的准备工作，工具性的
     * 需要appid时，从当前目录的app.yaml或控制台输入获取并校验appid
     */
    public void verify() throws Exception{
	    // When app.yaml gives no appid, the header set earlier through setAppid is used, or else
	    // the user is prompted. End of input exits. An empty answer passes the null check but
	    // fails parseInt and exits.
	    if(checkAppid){
	        if (!checkAppDir(System.getProperty("user.dir"))) {//true:appid存在于当前用户目录，false:appid不存在于当前目录app.yaml,存疑
	            //该命令appid初始化为输入
	            if(!headers.containsKey("appid")){
	                String appid = readLine("Appid: ");
	                if(appid==null){
	                    System.err.println("Please enter appid.");
	                    System.exit(0);
	                }
	                headers.put("appid", appid);
	            }
	            try{
	                Integer.parseInt(headers.get("appid"));
	            }catch(NumberFormatException ex){
	                System.err.println("Appid is invalid.");
	                System.exit(0);
	            }
	        }
	    }
	}

	/**
	 * 读取一行输入：有终端时由控制台读取，否则从标准输入读取
	 * @param prompt	提示
	 * @return 输入的一行，输入结束时为null
	 */
	static String readLine(String prompt) {
		// System.console() is null when there is no terminal. The fallback prints the prompt
		// itself and flushes it so it shows before the blocking read.
		Console console = System.console();
		if (console != null) {
			return console.readLine(prompt);
		}
		System.out.print(prompt);
		System.out.flush();
		try {
			return STDIN.readLine();
		} catch (IOException e) {
			// A read error is reported as null, the same as end of input.
			return null;
		}
	}

	/**
	 * 读取密码：有终端时由控制台读取且不回显，否则从标准输入读取一行
	 * @param prompt	提示
	 * @return 输入的密码，输入结束时为null
	 */
	static char[] readPassword(String prompt) {
		// Without a terminal the password is read as a plain line, so it is echoed. It is
		// converted to char[] to match Console.readPassword.
		Console console = System.console();
		if (console != null) {
			return console.readPassword(prompt);
		}
		String password = readLine(prompt);
		return password == null ? null : password.toCharArray();
	}
    
    
    /**
     * 帮助信息
     */
	public abstract void help();
	/**
	 * 执行
	 */
	public abstract void execute() throws Exception;
	
	
	/**
	 * 由命令创建通道并指定接受信息返回的handler
	 * @param handler		要指定的handler,由外部传入
	 * @return
	 */
	protected ChannelFuture connect(final SimpleChannelUpstreamHandler handler) {
		// Configure the client.
		ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));

		// Set up the pipeline factory.
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			// A new pipeline is built for each channel. Outgoing requests pass through the encoder
			// and chunked writer, and incoming bytes go decoder, aggregator, handler.
			public ChannelPipeline getPipeline() throws Exception {
				ChannelPipeline pipeline = Channels.pipeline();

				pipeline.addLast("decoder", new HttpResponseDecoder());
				pipeline.addLast("encoder", new HttpRequestEncoder());
				// Merges a chunked response into one HttpResponse of at most 1073741824 bytes
				// (1024^3), so the handler receives whole responses with full content.
				pipeline.addLast("aggregator", new HttpChunkAggregator(1073741824));
				pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
				pipeline.addLast("handler", handler);
				return pipeline;
			}
		});
		// keepAlive keeps the TCP connection open for the several request and response rounds of
		// one exchange.
		bootstrap.setOption("tcpNoDelay", true);
		bootstrap.setOption("keepAlive", true);

		// Start the connection attempt.
		ChannelFuture future = bootstrap.connect(new InetSocketAddress(CLI_SERVER_HOST, CLI_SERVER_PORT));
		// While the connect attempt is pending, a dot is printed every 200 ms. When i reaches 3
		// the cursor moves back three places and the count restarts.
		System.out.print("Please wait");
		try {
			int i=0;
			// Ends once the attempt is done, whether it succeeded or failed; exceptionCaught reports
			// a failure.
			while (!future.isDone()){
				if(i==3){
					System.out.print("\b\b\b");
					i=0;
				}else{
					System.out.print(".");
				}
				Thread.sleep(200);
				i++;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Blocks until the channel closes, so connect returns only after the whole exchange has
		// ended. The thread pools are then released.
		future.getChannel().getCloseFuture().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
		return future;
	}

	/**
	 * 命令行处理器
	 * 
	 */
	abstract class ClientHandler extends SimpleChannelUpstreamHandler {

		/**
		 * Dispatches on the "result" header of each response. Because of the aggregator, messages
		 * arrive as whole responses, so the HttpChunk branch has nothing to do.
		 */
		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
			if (e.getMessage() instanceof HttpResponse) {
				DefaultHttpResponse httpResponse = (DefaultHttpResponse) e.getMessage();
				ChannelBuffer buffer = httpResponse.getContent();
				// Reading the content consumes the buffer, so the message is extracted once, here.
				String message = getMessage(buffer);
				String result = httpResponse.getHeader("result");
				if ("connected".equals(result)) {//连接成功
					if (isDebug){
						System.out.println();
						System.out.println(e.getMessage());
					}
					System.out.println();
					if ("login".equalsIgnoreCase(action)||"logout".equalsIgnoreCase(action)) {//如果为登录，登出跳过检测
				        // For login and logout, verify runs before the action request, so an appid
				        // prompt can appear here.
				        CliCommand.this.verify();
					    //action==login，直接服务端登录相关请求，此时无需验证token
	                    initHandler(ctx);	
					} else { 
						//action!=login，需要验证token有效性，发送token验证请求
						HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "action.do");
						// The checkToken request carries the same headers as the action request,
						// including token and cliversion.
						for (Map.Entry<String, String> entry : headers.entrySet()) {
							request.addHeader(entry.getKey(), entry.getValue());
						}
						request.addHeader("action", "checkToken");
						if (isDebug){
							System.out.println();
							System.out.println(e.getMessage());
				        }
						ctx.getChannel().write(request);
					}
				} else if ("signed".equals(result)) {//token有效
				    // verify runs only after the token is accepted, so an appid prompt never comes
				    // before a rejected token.
				    CliCommand.this.verify();
				    //有效token，直接根据命令请求服务
                    initHandler(ctx);
				} else if ("error".equals(result)) {//token验证错误
					e.getChannel().close();
					System.err.println(message);
					System.exit(0);
				} else{//各种请求
					// Any other result, including null when the header is missing, goes to the
					// subclass.
					resultHandler(result, message, ctx.getChannel());
				}
			} else if (e.getMessage() instanceof HttpChunk) {
		    }
		}

		@Override
		public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {

			// Only passes the event on. The exchange starts when a response with result
			// "connected" arrives.
			super.channelConnected(ctx, e);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			// In debug mode the full stack trace is printed, otherwise only the cause's message.
			// The process then exits, so connect never returns after such an error.
			if(isDebug)
				e.getCause().printStackTrace();
			else
				System.err.println(e.getCause().getMessage());
			e.getChannel().close();
			System.exit(0);
		}

		/**
		 * 读取返回的信息
		 * @param buffer
		 * @return
		 * @throws IOException
		 */
		private String getMessage(ChannelBuffer buffer) throws IOException {
			// Copies every readable byte. The loop normally runs once, because the first read
			// drains readableBytes. The bytes are decoded with the platform default charset.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while (buffer.readable()) {
				byte[] dst = new byte[buffer.readableBytes()];
				buffer.readBytes(dst);
				bos.write(dst);
			}
			return new String(bos.toByteArray());
		}

		/**
		 * 发送初始请求
		 * @param ctx
		 * @throws Exception
		 */
		void initHandler(ChannelHandlerContext ctx) throws Exception {
            // Sends the request named by action with every current header. Its callers run verify
            // first, so any appid is already included.
            HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, "action.do");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
            request.addHeader("action", action);
            if (isDebug)
                System.out.println(request);
			ctx.getChannel().write(request);
		}
		/**
		 * 返回请求处理，由具体implement处理
		 * @param result
		 * @param message
		 * @param channel
		 */
		abstract void resultHandler(String result, String message,Channel channel);
	}
	
	
}
