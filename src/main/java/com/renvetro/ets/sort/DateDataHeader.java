/*
 * Stores a fixed-width field as one int, reading digit positions 6-9 first, then 0-1, then 3-4.
 * Integer order therefore ranks those groups in that priority. Writing rebuilds the original
 * layout with slashes.
 */
package com.renvetro.ets.sort;

import com.renvetro.ets.api.IntFunction;
import com.renvetro.ets.api.IntegerUtil;

import java.nio.ByteBuffer;

public class DateDataHeader extends IntegerDataHeader {
	private static final byte SLASH = 47;

	public DateDataHeader(byte[] array, IntFunction function, SortOrder order, StatisticsType statisticsType) {
		super(array, function, order, statisticsType);
	}

	@Override
	public void parseObject(final int index, final int start, final int end) {
		// Each step multiplies by ten through two shifts, and field bytes 2 and 5 are skipped.
		// Digits d0 d1 _ d3 d4 _ d6 d7 d8 d9 yield d6d7d8d9d0d1d3d4.
		int value = IntegerUtil.getIntValue(array[start + 6]);
		value = (value << 3) + (value << 1) + IntegerUtil.getIntValue(array[start + 7]);
		value = (value << 3) + (value << 1) + IntegerUtil.getIntValue(array[start + 8]);
		value = (value << 3) + (value << 1) + IntegerUtil.getIntValue(array[start + 9]);
		value = (value << 3) + (value << 1) + IntegerUtil.getIntValue(array[start]);
		value = (value << 3) + (value << 1) + IntegerUtil.getIntValue(array[start + 1]);
		value = (value << 3) + (value << 1) + IntegerUtil.getIntValue(array[start + 3]);
		value = (value << 3) + (value << 1) + IntegerUtil.getIntValue(array[start + 4]);
		function.setValue(index, value);
	}

	@Override
	public void writeBytes(ByteBuffer writerBuffer, int index) {
		// If buf holds value's eight digits in order, emitting bytes 4-5, 6-7 and then 0-3
		// restores the field's original positions.
		int value = getValue(index);
		byte[] buf = new byte[8];
		getBytes(value, 8, buf);
		writerBuffer.put(buf, 4, 2);
		writerBuffer.put(SLASH);
		writerBuffer.put(buf, 6, 2);
		writerBuffer.put(SLASH);
		writerBuffer.put(buf, 0, 4);
	}
}
