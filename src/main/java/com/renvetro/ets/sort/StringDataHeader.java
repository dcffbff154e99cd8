/*
 * Sorts a comma-terminated text column. Parsing packs the first nine bytes into a long key and
 * records the field's start offset. Comparison uses the key first and scans bytes only when the
 * nine-byte prefixes tie. Aggregates do nothing, so each row keeps its own text.
 */
package com.renvetro.ets.sort;

import com.renvetro.ets.api.StringFunction;

import java.nio.ByteBuffer;

public class StringDataHeader extends DataHeader {
	private static final byte COMMA = 44;
	protected StringFunction function;

	public StringDataHeader(byte[] array, StringFunction function, SortOrder order, StatisticsType statisticsType) {
		super(array, order, statisticsType);
		this.function = function;
	}

	@Override
	public int compare(int o1, int o2) {
		return computeResult(compareByte(o1, o2));
	}

	private int compareByte(int o1, int o2) {
		long leftLong = getLongValue(o1);
		long rightLong = getLongValue(o2);
		if (leftLong > rightLong) {
			return 1;
		}
		if (leftLong < rightLong) {
			return -1;
		}
		byte leftValue;
		byte rightValue;
		// A zero lowest 7-bit slot means the key holds fewer than nine bytes or a zero ninth byte,
		// so equal keys end the comparison as equal.
		if (((byte) leftLong & 0x7F) == 0) {
			return 0;
		}
		int left = getValue(o1) + 9;
		int right = getValue(o2) + 9;
		// Otherwise compares signed bytes after the nine packed ones until either field reaches
		// its comma; the longer field is greater.
		while (array[left] != COMMA && array[right] != COMMA) {
			leftValue = array[left++];
			rightValue = array[right++];
			if (leftValue < rightValue) {
				return -1;
			} else if (leftValue > rightValue) {
				return 1;
			}

		}
		if (array[left] != COMMA) {
			return 1;
		} else if (array[right] != COMMA) {
			return -1;
		} else {
			return 0;
		}
	}

	private int getValue(int index) {
		return function.getValue(index);
	}

	private long getLongValue(int index) {
		return function.getLongValue(index);
	}

	@Override
	public void parseObject(int index, int start, int end) {
		int byteIndex = start;
		// Byte k goes to bit 56 - 7k for k = 0..8. Each byte in 0..127 then fills its own 7-bit
		// slot, and the long orders like the prefix; a shorter field leaves later slots zero.
		int offset = 7 << 3;
		long longValue = (long) array[byteIndex++] << offset;
		for (int i = 1; i < 9; i++) {
			offset -= 7;
			if (byteIndex >= end) {
				break;
			}
			longValue |= (long) array[byteIndex++] << offset;
		}
		function.setValue(index, start, longValue);
	}

	@Override
	public void writeBytes(ByteBuffer writerBuffer, int index) {
		int left = getValue(index);
		int curIndex = left;
		byte c = array[curIndex];
		int length = 0;
		// Requires a comma after the field in array; the text is written without it.
		while (c != COMMA) {
			length++;
			c = array[++curIndex];
		}
		writerBuffer.put(array, left, length);
	}

	@Override
	public void max(int[] orders, int maxIndex) {
	}

	@Override
	public void min(int[] orders, int maxIndex) {
	}

	@Override
	public void sum(int[] orders, int maxIndex) {
	}

	@Override
	public void avg(int[] orders, int maxIndex) {
	}
}
