/*
 * Sorts and aggregates a double column. Each field's text is parsed into a per-row store, and rows
 * compare by that value with the direction applied. Aggregates overwrite the value of the group's
 * first row.
 */
package com.renvetro.ets.sort;

import com.renvetro.ets.api.DoubleFunction;

import java.nio.ByteBuffer;

public class DoubleDataHeader extends DataHeader {
	private DoubleFunction function;

	public DoubleDataHeader(byte[] array, DoubleFunction function, SortOrder order, StatisticsType statisticsType) {
		super(array, order, statisticsType);
		this.function = function;
	}

	@Override
	public int compare(int o1, int o2) {
		double value1 = getValue(o1);
		double value2 = getValue(o2);
		int result;
		if (value1 == value2) {
			result = 0;
		} else if (value1 > value2) {
			result = 1;
		} else {
			result = -1;
		}
		return computeResult(result);
	}

	public double getValue(int o1) {
		return function.getValue(o1);
	}

	@Override
	public void parseObject(int index, int start, int end) {
		// The field spans array[start, end) and is decoded with the platform charset; text that
		// parseDouble rejects throws NumberFormatException.
		double value = Double.parseDouble(new String(array, start, end - start));
		function.setValue(index, value);
	}

	@Override
	public void writeBytes(ByteBuffer writerBuffer, int index) {
		// Output goes through Double.toString, so a parsed 3 is written as 3.0, encoded in the
		// platform default charset.
		writerBuffer.put(Double.toString(function.getValue(index)).getBytes());
	}

	@Override
	public void max(int[] orders, int maxIndex) {
		// Starts below every finite double; the result replaces the stored value of row orders[0].
		double maxValue = -Double.MAX_VALUE;
		for (int i = 0; i <= maxIndex; i++) {
			int index = orders[i];
			double value = getValue(index);
			if (maxValue < value) {
				maxValue = value;
			}
		}
		function.setValue(orders[0], maxValue);
	}

	@Override
	public void min(int[] orders, int maxIndex) {
		double minValue = Double.MAX_VALUE;
		for (int i = 0; i <= maxIndex; i++) {
			int index = orders[i];
			double value = getValue(index);
			if (minValue > value) {
				minValue = value;
			}
		}
		function.setValue(orders[0], minValue);
	}

	@Override
	public void sum(int[] orders, int maxIndex) {
		double sum = 0L;
		for (int i = 0; i <= maxIndex; i++) {
			int index = orders[i];
			sum += getValue(index);
		}
		function.setValue(orders[0], sum);
	}

	@Override
	public void avg(int[] orders, int maxIndex) {
		double sum = 0L;
		for (int i = 0; i <= maxIndex; i++) {
			int index = orders[i];
			sum += getValue(index);
		}
		// Mean over maxIndex + 1 rows: values 1, 2 and 6 give 3.0.
		function.setValue(orders[0], sum / (maxIndex + 1));
	}

}
