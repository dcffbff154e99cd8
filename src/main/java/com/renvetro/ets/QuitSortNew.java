/*
 * Sorts rows of a long[][][] array in place by their key row [0], and can spread the work over a
 * thread pool. concurrentSort submits the whole range as a QuickSortTask, whose run calls
 * concurrentSortPart. Large ranges are partitioned, their right part is handed to the pool and
 * their left part is kept on the same thread. The shared finishedCount tallies rows in final
 * place, and concurrentSort waits until it reaches the range size.
 */
package com.renvetro.ets;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sorts rows of long[][] by key row [0] over columns sIdx to eIdx-1. Each column's direction comes
 * from order, and LARGEST_SIZE sets the split threshold. It is at least 2, so that empty and
 * one-row ranges are sorted, not partitioned, and no range reaches the pool after the last row is
 * counted.
 */
public class QuitSortNew {

	/**
	 * Ranges with fewer rows than this are sorted on the current thread; the constructor raises
	 * any smaller value to 2.
	 */
	private int LARGEST_SIZE = 1000;
	public AtomicInteger finishedThreads = new AtomicInteger(0);
	private AtomicInteger finishedCount = new AtomicInteger(0);
	private AtomicInteger taskCount = new AtomicInteger(0);
	ExecutorService pool;
	private int numThreads = 10;
	/**
	 * Indexed by key column, each entry multiplies that column's comparison result, so -1 reverses
	 * the direction of that column.
	 */
	private byte order[] = null;

	public QuitSortNew(int numThreads, int largestSize, byte order[]) {
		this.order = order;
		this.LARGEST_SIZE = Math.max(largestSize, 2);
		this.numThreads = numThreads;
	}

	public void swap(long[][][] array, int l, int r) {
		long temp[][] = array[l];
		array[l] = array[r];
		array[r] = temp;
	}

	/**
	 * A plain ascending comparison over columns sIdx to eIdx-1; unlike partition, it ignores
	 * order.
	 */
	public int compare(long[] o1, long[] o2, int sIdx, int eIdx) {
		for (int i = sIdx; i < eIdx; i++) {
			if (o1[i] > o2[i]) {
				return 1;
			} else if (o1[i] < o2[i]) {
				return -1;
			}
		}

		return 0;
	}

	protected int partition(long[][][] array, int left, int right, int sIdx,
			int eIdx) {

		// The middle row is the pivot, so rows already in order split evenly.
		swap(array, (left + right) >>> 1, right);
		int l = left, r = right - 1;
		int res = 0;
		int i = 0;
		long pivot[][] = array[right];
		while (l <= r) {
			while (l <= r) {

				res = 0;
				for (i = sIdx; i < eIdx; i++) {
					if (array[l][0][i] > pivot[0][i]) {
						// Example: a value of 5 against a pivot of 3 with order -1 gives res -1,
						// so the row counts as placed before the pivot.
						res = order[i];
						break;
					} else if (array[l][0][i] < pivot[0][i]) {
						res = -1 * order[i];
						break;
					}
				}
				// The left scan stops only at a row ordered after the pivot and passes over rows
				// equal to it.
				if (res > 0) {
					break;
				}
				l++;
			}

			while (l <= r) {
				res = 0;
				for (i = sIdx; i < eIdx; i++) {
					if (array[r][0][i] > pivot[0][i]) {
						res = order[i];
						break;
					}

					if (array[r][0][i] < pivot[0][i]) {
						res = -1 * order[i];
						break;
					}
				}
				if (res < 0) {
					break;
				}
				r--;
			}

			// No index moves here, because after the swap each row meets its own scan's pass
			// condition on the next round.
			if (l < r) {
				long temp[][] = array[l];
				array[l] = array[r];
				array[r] = temp;
			}

		}
		// The pivot goes to l, the first row ordered after it, or to right itself when there is
		// none.
		long temp[][] = array[l];
		array[l] = array[right];
		array[right] = temp;

		return l;
	}

	public void sort(long[][][] array, int begin, int end, int sIdx, int eIdx) {
		if (begin < end) {

			int partitionIndex = partition(array, begin, end, sIdx, eIdx);
			sort(array, begin, partitionIndex - 1, sIdx, eIdx);
			sort(array, partitionIndex + 1, end, sIdx, eIdx);

		}
	}

	protected void concurrentSortPart(int begin, int end, int sIdx, int eIdx, long[][][] array) {

		// An empty range has 0 rows, so it is sorted as a no-op and adds 0 to the count.
		if (end - begin + 1 < LARGEST_SIZE) {
			sort(array, begin, end, sIdx, eIdx);
			finishedCount.addAndGet(end - begin + 1);
		} else {
			// Example: with LARGEST_SIZE 1000 and range 0..2499, the pivot counts as one placed
			// row, its right side is queued and its left side is split further here.
			int partitionIndex = partition(array, begin, end, sIdx, eIdx);
			finishedCount.addAndGet(1);

			pool.execute(new QuickSortTask(this, taskCount.get(),
					partitionIndex + 1, end, sIdx, eIdx, array));
			taskCount.incrementAndGet();
			concurrentSortPart(begin, partitionIndex - 1, sIdx, eIdx, array);
		}
	}

	public void concurrentSort(long[][][] array, int begin, int end, int sIdx, int eIdx) {

		// The count is reset before the pool exists, so tasks from this call start from zero.
		finishedCount.set(0);
		taskCount.incrementAndGet();
		pool = Executors.newFixedThreadPool(numThreads);
		pool.execute(new QuickSortTask(this, taskCount.get(), begin, end, sIdx,
				eIdx, array));
		taskCount.incrementAndGet();

		// busy-wait until every element has been placed
		while (finishedCount.get() != end - begin + 1) {
		}

		pool.shutdown();

	}

	class QuickSortTask implements Runnable {
		QuitSortNew sorter;
		int id;
		int low, high;
		int sIdx, eIdx;
		long[][][] array;

		public QuickSortTask(QuitSortNew sorter, int id, int low, int high,
				int sIdx, int eIdx, long array[][][]) {
			this.sorter = sorter;
			this.id = id;
			this.low = low;
			this.high = high;
			this.sIdx = sIdx;
			this.eIdx = eIdx;
			this.array = array;
		}

		@Override
		public void run() {

			sorter.concurrentSortPart(low, high, sIdx, eIdx, array);

		}
	}

}
