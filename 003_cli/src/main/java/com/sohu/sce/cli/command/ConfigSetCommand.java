/*
 * Stores a new server host. verify takes it from the argument after --host or -h (any case) or
 * else prompts for it, and execute calls verify itself before passing only the host to
 * resetProperty.
 */
package com.sohu.sce.cli.command;

public class ConfigSetCommand extends CliCommand {
    private String host = null;

    @Override
    public void verify() throws Exception {
        this.checkAppid = false;
        // Starts at 1 to skip the command name. If the option appears more than once, the last
        // value wins.
        for(int i=1;i<args.length;i++){
            if("--host".equalsIgnoreCase(args[i])||"-h".equalsIgnoreCase(args[i]) ){
                checkArg(i, "Host is invalid.");
                host = args[i+1];
            }
        }
        if (host == null) {
            String host = readLine("Please enter host : ");
            // End of input or an empty answer exits.
            if (host == null || "".equals(host)) {
                System.err.println("Please enter host.");
                System.exit(0);
            }
            this.host = host;
        }
    }

    @Override
    public void execute() throws Exception {
        verify();
        // verify exits without a host, so host is set whenever this line is reached.
        if (host != null){
            resetProperty(null, null, host);
        }
    }

    @Override
    public void help() {
        System.out.println("Config cli properties in local");
        System.out.println("Usage:sce config:set");
        System.out.println("Options:");
        System.out.println("         --host \t Cli server host");
    }

}
