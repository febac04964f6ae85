/*
 * Background ticker: run calls the listener's start, then execute every 200 ms while the volatile
 * flag holds, then stop. stopProgress clears the flag from another thread.
 */
package com.sohu.sce.cli.util;

public class ProgressThread extends Thread {
	private volatile boolean isRunning = true;
	private ProgressListener listener;

	/**
	 * Must be called before start, since run calls the listener without a null check.
	 */
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}
	
	public void run(){
		try{
			listener.start();
			sleep(200);
			while (isRunning) {
				listener.execute();
				sleep(200);
			}
			listener.stop();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void stopProgress(){
		this.isRunning = false;
        System.out.println();
	}
	
	public interface ProgressListener {
		void start();
		void execute() throws InterruptedException;
		void stop();
	}
	
}
