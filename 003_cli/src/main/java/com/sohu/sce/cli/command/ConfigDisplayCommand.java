/*
 * Prints the stored version, token, host and port, reading the properties file directly instead of
 * the static fields, so the output shows what is on disk. The ".sce" directory and an empty file
 * are created first if missing. verify clears checkAppid, so no app.yaml or appid is needed.
 */
package com.sohu.sce.cli.command;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class ConfigDisplayCommand extends CliCommand {
    
    @Override
    public void verify() throws Exception {
        this.checkAppid = false;
        super.verify();
    }

    @Override
    public void execute() throws Exception {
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
        InputStream in = new FileInputStream(f);
        Properties property = new Properties();
        property.load(in);
        in.close();
        // A key missing from the file prints as "null" through string concatenation.
        System.out.println("cli version  :  " + property.getProperty("version"));
        System.out.println("token        :  " + property.getProperty("token"));
        System.out.println("host         :  " + property.getProperty("host"));
        System.out.println("port         :  " + property.getProperty("port"));
    }

    @Override
    public void help() {
        System.out.println("Display cli properties in local.");
        System.out.println("Usage:sce config:display");
    }
    
}
