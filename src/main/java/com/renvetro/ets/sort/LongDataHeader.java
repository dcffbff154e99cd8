/*
 * Handles a long column without String parsing. Digits are accumulated straight from the byte
 * array into a per-row store. Values are written back by filling a byte buffer from the right in
 * two-digit steps. Comparison applies the direction, and aggregates overwrite the first row of the
 * group.
 */
package com.renvetro.ets.sort;

import com.renvetro.ets.api.IntegerUtil;
import com.renvetro.ets.api.LongFunction;

import java.nio.ByteBuffer;

public class LongDataHeader extends DataHeader {
	private LongFunction function;

	public LongDataHeader(byte[] array, LongFunction function, SortOrder order, StatisticsType statisticsType) {
		super(array, order, statisticsType);
		this.function = function;
	}

	@Override
	public int compare(int o1, int o2) {
		int result = Long.compare(getValue(o1), getValue(o2));
		return computeResult(result);
	}

	public long getValue(int o1) {
		return function.getValue(o1);
	}

	@Override
	public void parseObject(int index, int start, int end) {
		int i = start;
		// A leading '-' is skipped and the magnitude negated, so "-42" stores -42.
		if (array[i] == '-') {
			i++;
			long value = readLongValue(end, i);
			function.setValue(index, -value);
		} else {
			long value = readLongValue(end, i);
			function.setValue(index, value);
		}
	}

	public long readLongValue(int end, int i) {
		// Reads the first byte even when i equals end, then folds each further byte as value * 10
		// + digit; values past the long range wrap.
		long value = IntegerUtil.getIntValue(array[i++]);
		while (i < end) {
			value = (value << 3) + (value << 1) + IntegerUtil.getIntValue(array[i++]);
		}
		return value;
	}

	@Override
	public void writeBytes(ByteBuffer writerBuffer, int index) {
		long value = getValue(index);
		// One extra byte holds the minus sign, so -123 needs 4.
		int size = value < 0 ? stringSize(-value) + 1 : stringSize(value);
		byte[] buf = new byte[size];
		getBytes(value, size, buf);
		writerBuffer.put(buf);
	}

	/**
	 * Counts the decimal digits of a non-negative x as the smallest i with x < 10^i: 999 gives 3,
	 * 1000 gives 4, and anything from 10^18 up gives 19.
	 */
	private int stringSize(final long x) {
		long p = 10;
		for (int i = 1; i < 19; i++) {
			if (x < p) {
				return i;
			}
			p = 10 * p;
		}
		return 19;
	}

	/**
	 * Fills buf from index length downward, so length must equal the digit count plus one for a
	 * sign.
	 */
	private void getBytes(long number, int length, byte[] buf) {
		int quotient;
		int charPos = length;
		int remainder;
		byte sign = 0;
		if (number < 0L) {
			sign = '-';
			number = -number;
		}
		while (number > Integer.MAX_VALUE) {
			long longQuotient = number / 100;
			// The three shifts add up to 100, so remainder is number mod 100, written as two
			// digits.
			remainder = (int) (number - ((longQuotient << 6) + (longQuotient << 5) + (longQuotient << 2)));
			number = longQuotient;
			buf[--charPos] = IntegerDataHeader.DigitOnes[remainder];
			buf[--charPos] = IntegerDataHeader.DigitTens[remainder];
		}
		int intPart = (int) number;
		while (intPart >= 65536) {
			quotient = intPart / 100;
			remainder = intPart - ((quotient << 6) + (quotient << 5) + (quotient << 2));
			intPart = quotient;
			buf[--charPos] = IntegerDataHeader.DigitOnes[remainder];
			buf[--charPos] = IntegerDataHeader.DigitTens[remainder];
		}
		for (;;) {
			// Worked case: 1234 * 52429 >>> 19 gives 123, and the next line leaves remainder 4.
			// The product can exceed the int range, which the unsigned shift absorbs. The loop
			// runs at least once, so zero writes one digit.
			quotient = (intPart * 52429) >>> (16 + 3);
			remainder = intPart - ((quotient << 3) + (quotient << 1));
			buf[--charPos] = IntegerDataHeader.digits[remainder];
			intPart = quotient;
			if (intPart == 0) {
				break;
			}
		}
		if (sign != 0) {
			buf[--charPos] = sign;
		}
	}

	@Override
	public void max(int[] orders, int maxIndex) {
		long maxValue = Long.MIN_VALUE;
		for (int i = 0; i <= maxIndex; i++) {
			int index = orders[i];
			long value = getValue(index);
			if (maxValue < value) {
				maxValue = value;
			}
		}
		function.setValue(orders[0], maxValue);
	}

	@Override
	public void min(int[] orders, int maxIndex) {
		long minValue = Long.MAX_VALUE;
		for (int i = 0; i <= maxIndex; i++) {
			int index = orders[i];
			long value = getValue(index);
			if (minValue > value) {
				minValue = value;
			}
		}
		function.setValue(orders[0], minValue);
	}

	@Override
	public void sum(int[] orders, int maxIndex) {
		long sum = 0L;
		for (int i = 0; i <= maxIndex; i++) {
			int index = orders[i];
			sum += getValue(index);
		}
		function.setValue(orders[0], sum);
	}

	@Override
	public void avg(int[] orders, int maxIndex) {
		long sum = 0L;
		for (int i = 0; i <= maxIndex; i++) {
			int index = orders[i];
			sum += getValue(index);
		}
		// Integer division truncates toward zero, so 1 and 2 average to 1.
		function.setValue(orders[0], sum / (maxIndex + 1));
	}
}
