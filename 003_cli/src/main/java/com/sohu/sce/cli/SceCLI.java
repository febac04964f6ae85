/*
 * Reads the command name and options, sets up the chosen command, then runs it. Every path,
 * including bad input, help and errors, ends in System.exit(0).
 */
package com.sohu.sce.cli;

import com.sohu.sce.cli.command.CliCommand;
import com.sohu.sce.cli.command.CommandFactory;

public class SceCLI {

    public static void main(String[] args) {
        try {
            if (args.length == 0) {
                System.err.println("Args required,please enter 'sce help'.");
                return;
            }
            // The first argument picks the command. Any other command-specific arguments reach the
            // command only through init(args).
            CliCommand command = CommandFactory.getCommand(args[0]);
            if (command == null) {
                System.err.println("Unkown command,please enter 'sce help'.");
                return;
            }
            // The scan starts at index 1, so the command name is never taken as an option. A
            // "help" at any position prints that command's help and exits before init runs.
            for (int i = 1; i < args.length; i++) {
                if ("help".equalsIgnoreCase(args[i])) {
                    command.help();
                    System.exit(0);
                }
                if ("-Ddebug=true".equalsIgnoreCase(args[i]))
                    command.setDebug(true);
                else if ("--appid".equalsIgnoreCase(args[i])) {
                    // The value after "--appid" must parse as an int. For example, "--appid 42" is
                    // accepted, while "--appid abc" or a trailing "--appid" exits. The original
                    // string is what gets stored.
                    if (i + 1 >= args.length) {
                        System.err.println("Appid is invaid.");
                        System.exit(0);
                    }
                    try {
                        Integer.parseInt(args[i + 1]);
                    } catch (NumberFormatException ex) {
                        System.err.println("Appid is invalid.");
                        System.exit(0);
                    }
                    command.setAppid(args[i + 1]);
                }
            }
            command.init(args);
            command.execute();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        } finally {
            System.exit(0);
        }
    }

}
