package com.renvetro.ets;

public class LongUtils {
	/**
	 * The decimal text of value as bytes, with '-' when negative.
	 */
	public static byte[] toStrByte(long value) {
		return Long.toString(value).getBytes();
	}
}
