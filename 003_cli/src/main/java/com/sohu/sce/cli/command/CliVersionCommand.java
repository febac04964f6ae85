/*
 * Prints the CLI version. init and verify are overridden to do nothing, so no properties file is
 * read and the printed value is the static version as it stands, by default "1.0.3".
 */
package com.sohu.sce.cli.command;

 /**
  * sce版本命令
  */
 public class CliVersionCommand extends CliCommand {
     @Override
     public void init( String[] args){
         //do nothing
     }
     public void verify(){
         //do nothing
     }

     public void execute(){
         System.out.println("Sce CLI current version:"+CliCommand.CLI_VERSION);
     }
     @Override
     public void help() {
         System.out.println("Display sce client current version.");
         System.out.println("Usage:sce version");
     }
 
 }
