/*
 * Measures wall-clock time from construction or start to each stop, printing only when
 * Utils.isDebug is set.
 */
package com.renvetro.ets;

public class TimeDebug {
	long begin = System.currentTimeMillis();
	
	public void start() {
		begin = System.currentTimeMillis();
	}
	
	public void stop(String msg) {
		if(!Utils.isDebug) return;
		long end = System.currentTimeMillis();
		System.out.println(msg + " takes " + (end-begin) +" ms");
	}
	
	public void print(String msg) {
		if(!Utils.isDebug ) return;
		System.out.println(msg);
	}
}
