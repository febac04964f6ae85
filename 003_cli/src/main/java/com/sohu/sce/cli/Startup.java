/*
 * Opens a new Windows command prompt, starting in c:/, whose PATH also includes a "bin" directory
 * located from where this code was loaded.
 */
package com.sohu.sce.cli;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

public class Startup {
	
	/**
	 * 直接启动命令行交互界面
	 */
	public static void main(String[] args) {
		try {
			// Climbs two levels from the code location and appends "bin". For example,
			// /x/lib/cli.jar gives /x/bin.
			String bin_path=new File(Startup.class.getProtectionDomain().getCodeSource().getLocation().getFile())
																  .getParentFile().getParent()
								   + File.separator + "bin";
				
			String command="cmd.exe /K start set path=%path%;"+ URLDecoder.decode(bin_path,"UTF-8") +";";
			Runtime.getRuntime().exec(command,null,new File("c:/"));
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			System.exit(0);
		}
	}
	
}
