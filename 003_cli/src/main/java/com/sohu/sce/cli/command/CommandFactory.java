/*
 * Maps command names to command instances built once in the static initializer. getCommand hands
 * back that same instance on every lookup, so fields such as headers, args and checkAppid stay
 * with it. Aliases like "login" and "auth:login" hold separate instances built with the same
 * argument, and several short names mirror a "group:verb" name, so a new command usually needs
 * both entries. Some names have no alias, such as "apps:delete" and the "ps:", "domains:" and
 * "versions:" subcommands.
 */
package com.sohu.sce.cli.command;

import java.util.HashMap;
import java.util.Map;

public class CommandFactory {
    /**
     * 30 is only an initial size hint. The map holds more entries than that and grows as needed.
     */
    private static Map<String,CliCommand> commandMap = new HashMap<>(30);
    
    static{
        commandMap.put("auth:login", new LoginCommand("login"));
        commandMap.put("login", new LoginCommand("login"));
        commandMap.put("auth:logout", new LogoutCommand("logout"));
        commandMap.put("logout",new LogoutCommand("logout"));
        commandMap.put("apps", new AppCommand("apps"));
        commandMap.put("apps:display", new AppCommand("apps"));
        commandMap.put("apps:deploy", new DeployCommand("deploy"));
        commandMap.put("deploy", new DeployCommand("deploy"));
        commandMap.put("apps:info", new AppInfoCommand("apps:info"));
        commandMap.put("info", new AppInfoCommand("apps:info"));
        commandMap.put("apps:open", new OpenCommand("domains:current"));
        commandMap.put("open", new OpenCommand("domains:current"));
        commandMap.put("apps:generate", new AppGenerateCommand("apps:generate"));
        commandMap.put("generate", new AppGenerateCommand("apps:generate"));
        commandMap.put("apps:rename",new AppRenameCommand("apps:rename"));
        commandMap.put("rename", new AppRenameCommand("apps:rename"));
        commandMap.put("apps:restart", new AppRestartCommand("apps:restart"));
        commandMap.put("restart", new AppRestartCommand("apps:restart"));
        commandMap.put("apps:stop", new AppStopCommand("apps:stop"));
        commandMap.put("stop", new AppStopCommand("apps:stop"));
        commandMap.put("apps:delete", new AppDeleteCommand("apps:delete"));
        commandMap.put("ps", new PsCommand("ps"));
        commandMap.put("ps:display", new PsCommand("ps"));
        commandMap.put("ps:restart", new PsRestartCommand("ps:restart"));
        commandMap.put("ps:stop", new PsStopCommand("ps:stop"));
        commandMap.put("domains", new DomainCommand("domains"));
        commandMap.put("domains:add", new DomainAddCommand("domains:add"));
        commandMap.put("domains:remove", new DomainRemoveCommand("domains:remove"));
        commandMap.put("domains:clear", new DomainClearCommand("domains:clear"));
        commandMap.put("versions", new VersionCommand("versions"));
        commandMap.put("versions:add", new VersionAddCommand("versions:add"));
        commandMap.put("versions:set", new VersionSetCommand("versions:set"));
        // "logs" and "logs:access" are built with the same arguments, so both behave alike. The
        // other log names differ only in their first argument.
        commandMap.put("logs", new LogsCommand("access","log"));
        commandMap.put("logs:access", new LogsCommand("access","log"));
        commandMap.put("logs:error", new LogsCommand("error","log"));
        commandMap.put("logs:stdout", new LogsCommand("stdout","log"));
        commandMap.put("logs:stderr", new LogsCommand("stderr","log"));
        commandMap.put("logs:app", new LogsCommand("app","log"));
        // The config, help and version commands take no constructor argument.
        commandMap.put("config:set", new ConfigSetCommand());
        commandMap.put("config:display", new ConfigDisplayCommand());
        commandMap.put("config", new ConfigDisplayCommand());
        commandMap.put("help", new HelpCommand());
        commandMap.put("version", new CliVersionCommand());
        // "update" maps to null, so getCommand returns null for it just as it does for an unknown
        // name.
        commandMap.put("update", null);
    }
    /**
     * Exact, case-sensitive lookup. Callers must handle a null result.
     */
    public static CliCommand getCommand(String cmd){
        return commandMap.get(cmd);
    }

}
