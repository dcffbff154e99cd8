/*
 * Keeps, per index, a field's start offset and its packed prefix key in two fixed ten-million slot
 * arrays.
 */
package com.renvetro.ets.api;

public class StringFunction {
	int[] values = new int[10000000];
	long[] longValues = new long[10000000];

	public int getValue(int index) {
		return values[index];
	}

	public void setValue(int index, int value, long longValue) {
		values[index] = value;
		longValues[index] = longValue;
	}

	public long getLongValue(int index) {
		return longValues[index];
	}
}
