package com.renvetro.ets;

public class IntegerUtils {
	/**
	 * The decimal text of value as bytes, with '-' when negative.
	 */
	public static byte[] toStrByte(int value) {
		return Integer.toString(value).getBytes();
	}
}
