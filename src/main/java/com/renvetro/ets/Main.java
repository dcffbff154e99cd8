/*
 * Runs Sorter.call once on hard-coded input, output and directory paths, then prints the elapsed
 * wall-clock milliseconds.
 */
package com.renvetro.ets;

import java.io.File;

public class Main {
	public static void main(String[] args) throws Exception {
		long currTime = System.currentTimeMillis();
		Sorter sort = new Sorter();
		sort.call(new File("C:/temp/input.csv"), new File("C:/temp/output.csv"), new File("C:/temp"));
		long doneTime = System.currentTimeMillis();
		System.out.println("finished in " + (doneTime - currTime));
	}
}
