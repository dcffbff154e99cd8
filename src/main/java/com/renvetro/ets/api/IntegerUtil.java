/*
 * Maps bytes 48 to 57 onto 0 to 9 through a lookup table.
 */
package com.renvetro.ets.api;

public class IntegerUtil {
	private static final int[] values = new int[58];
	static {
		for (int i = 0; i < 10; i++) {
			values[i + 48] = i;
		}
	}

	public static int getIntValue(final byte b) {
		return values[b];
	}
}
