/*
 * Sorts an array of row indices by an ordered list of column headers, using a parallel three-way
 * quicksort on the fork/join framework. Each pass splits a range by one column into smaller, equal
 * and greater rows. Smaller and greater rows recurse on the same column, and equal rows move on to
 * the next column. Once no column is left, the equal rows form one group that is passed to the
 * statistics headers. Large parts are forked, and the rest run in the calling thread.
 */
package com.renvetro.ets.api;

import com.renvetro.ets.sort.DataHeader;

import java.util.List;
import java.util.concurrent.ForkJoinTask;

public class SortTask extends ForkJoinTask<Void> {
	/**
	 * Parts spanning more than this many positions are forked as subtasks; smaller ones run in the
	 * current thread.
	 */
	private static final int SORT_TASK_THRESHOLD = 100000;
	private static final long serialVersionUID = 1L;
	private int startIndex;
	private int endIndex;
	private int sortColumnIndex;
	private List<DataHeader> sortHeaders;
	private List<DataHeader> statisticsHeaders;
	private int[] orders;

	public SortTask(int sortColumnIndex, int startIndex, int endIndex, List<DataHeader> sortHeaders,
			List<DataHeader> statisticsHeaders, int[] orders) {
		this.sortColumnIndex = sortColumnIndex;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.sortHeaders = sortHeaders;
		this.statisticsHeaders = statisticsHeaders;
		this.orders = orders;
	}

	@Override
	public Void getRawResult() {
		return null;
	}

	@Override
	protected void setRawResult(Void value) {

	}

	@Override
	protected boolean exec() {
		quicksort(startIndex, endIndex, sortColumnIndex, orders);
		return true;
	}

	private void quicksort(int left, int right, int sortColumnIndex, int[] orders) {
		DataHeader sortHeader = sortHeaders.get(sortColumnIndex);
		int length = right - left + 1;
		int[] leftOrders = new int[length];
		int[] middleOrders = new int[length];
		int leftIndex = -1;
		int rightIndex = length;
		int middleIndex = -1;
		// The pivot is the middle element: left 0 and right 4 give length 5 and orders[2].
		int pivotIndex = orders[length / 2 + left];
		// Greater rows fill leftOrders from the back while smaller ones fill it from the front, so
		// both share one buffer without overlapping.
		for (int i = left; i <= right; i++) {
			int index = orders[i];
			int compareResult = sortHeader.compare(index, pivotIndex);
			if (compareResult == 0) {
				middleIndex++;
				middleOrders[middleIndex] = index;
			} else if (compareResult > 0) {
				rightIndex--;
				leftOrders[rightIndex] = index;
			} else {
				leftIndex++;
				leftOrders[leftIndex] = index;
			}
		}

		// Equal rows come right after the smaller ones: with left 10 and two smaller rows, they
		// start at 12.
		int middleLeft = left + leftIndex + 1;
		int middleRight = middleLeft + middleIndex;
		SortTask leftTask = null;
		SortTask middleTask = null;
		SortTask rightTask = null;

		if (leftIndex > 0) {
			leftTask = assignTask(sortColumnIndex, leftOrders, 0, leftIndex, false);
		}

		int nextSortColumnIndex = sortColumnIndex + 1;
		// Equal rows need another pass only when a later column exists and there are at least two
		// of them.
		if (nextSortColumnIndex < sortHeaders.size() && middleIndex > 0) {
			middleTask = assignTask(nextSortColumnIndex, middleOrders, 0, middleIndex, true);
		}

		if (rightIndex < length) {
			rightTask = assignTask(sortColumnIndex, leftOrders, rightIndex, length - 1, false);
		}

		// Forked parts run while this thread handles the unforked ones, and every join finishes
		// before the copy back below.
		if (leftTask == null) {
			startSort(sortColumnIndex, leftOrders, 0, leftIndex);
		} else {
			leftTask.join();
		}

		if (middleTask == null) {
			if (nextSortColumnIndex < sortHeaders.size()) {
				startSort(nextSortColumnIndex, middleOrders, 0, middleIndex);
			} else {
				doStatistics(middleOrders, middleIndex);
			}
		} else {
			middleTask.join();
		}

		if (rightTask == null) {
			startSort(sortColumnIndex, leftOrders, rightIndex, length - 1);
		} else {
			rightTask.join();
		}

		System.arraycopy(leftOrders, 0, orders, left, leftIndex + 1);
		System.arraycopy(middleOrders, 0, orders, middleLeft, middleIndex + 1);
		System.arraycopy(leftOrders, rightIndex, orders, middleRight + 1, length - rightIndex);

	}

	/**
	 * Each header writes its aggregate into the group's first row; every other slot of the group
	 * then becomes -1 and is copied back that way.
	 */
	private void doStatistics(int[] orders, int maxIndex) {
		int n = statisticsHeaders.size();
		for (int i = 0; i < n; i++) {
			statisticsHeaders.get(i).doStatistics(orders, maxIndex);
		}
		for (int i = 1; i <= maxIndex; i++) {
			orders[i] = -1;
		}
	}

	public void startSort(int sortColumnIndex, int[] orders, int left, int right) {
		int length = right - left;
		if (length > 0) {
			quicksort(left, right, sortColumnIndex, orders);
		}
	}

	private SortTask assignTask(int sortColumnIndex, int[] orders, int left, int right, boolean separate) {
		if (right - left > SORT_TASK_THRESHOLD) {
			SortTask task = new SortTask(sortColumnIndex, left, right, sortHeaders, statisticsHeaders, orders);
			task.fork();
			return task;
		}
		return null;
	}

}
