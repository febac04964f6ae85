/*
 * Prints the top-level usage text listing the command topics; execute only calls help.
 */
package com.sohu.sce.cli.command;

public class HelpCommand extends CliCommand {

	/**
	 * init and verify(String[]) have empty bodies; verify(String[]) takes an array, so it is a
	 * separate method from the no-argument verify that the other commands override.
	 */
	public void init() {
	}

	public void verify(String[] args) {
	}

	@Override
	public void execute() {
		// 输出帮助信息
		help();
	}

	@Override
	public void help() {
		// $module, $command and appid are printed literally as placeholders, not filled in.
		System.out.println("Usage: sce $module:$command --longarg|-shortarg [--appid appid] [help] [-Dglobal=value]");
		System.out.println("\t");
		System.out.println("Primary help topics, type \"SCE HELP TOPIC\" for more details:");
		System.out.println("\t");
		System.out.println("    auth      #  authentication (login|logout)");
		System.out.println("    apps      #  manage apps (info|open|rename|generate|restart|stop)");
		System.out.println("    ps        #  manage processes (display|restart|stop)");
		System.out.println("    domains   #  manage custom domains(add|remove|clear)");
		System.out.println("    versions  #  manage custom versions(add|remove|set)");
		System.out.println("    logs      #  display logs for an app(access|app|stdout|stderr)");
		System.out.println("    config    #  config (display|set)");
		System.out.println("\t");
		System.out.println("Additional topics:");
		System.out.println("\t");
		System.out.println("    version   #  display sce client version");
		System.out.println("    help      #  list commands and display help");
		System.out.println("    update    #  update the sce client");
	}
}
