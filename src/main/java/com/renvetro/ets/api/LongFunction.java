/*
 * Holds one long per index in a fixed ten-million slot array.
 */
package com.renvetro.ets.api;

public class LongFunction {
	long[] values = new long[10000000];

	public long getValue(int index) {
		return values[index];
	}

	public void setValue(int index, long value) {
		values[index] = value;
	}
}
