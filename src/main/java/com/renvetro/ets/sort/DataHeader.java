/*
 * Base for one column. Subclasses parse a field of the shared byte array into a per-row store,
 * compare two rows by that value, write the value back out, and fold a group of rows into one
 * aggregate. The sort direction and the aggregate kind are fixed at construction.
 */
package com.renvetro.ets.sort;

import java.nio.ByteBuffer;

public abstract class DataHeader {
	protected byte[] array;
	protected SortOrder order;
	protected StatisticsType statisticsType;

	public DataHeader(byte[] array, SortOrder order, StatisticsType statisticsType) {
		this.array = array;
		this.order = order;
		this.statisticsType = statisticsType;
	}

	public abstract void parseObject(int index, int start, int end);

	public abstract int compare(int index1, int index2);

	public abstract void writeBytes(ByteBuffer writerBuffer, int index);

	public void doStatistics(int[] orders, int maxIndex) {
		switch (statisticsType) {
		case SUM:
			sum(orders, maxIndex);
			break;
		case MAX:
			max(orders, maxIndex);
			break;
		case MIN:
			min(orders, maxIndex);
			break;
		case AVG:
			avg(orders, maxIndex);
			break;
		default:
			break;
		}
	}

	public abstract void max(int[] orders, int maxIndex);

	public abstract void min(int[] orders, int maxIndex);

	public abstract void sum(int[] orders, int maxIndex);

	public abstract void avg(int[] orders, int maxIndex);

	/**
	 * Negates the result for DESC, so a -1 meaning the first row is smaller becomes 1 and larger
	 * rows sort first.
	 */
	public int computeResult(int result) {
		if (order == SortOrder.ASC) {
			return result;
		} else {
			return -result;
		}
	}
}
