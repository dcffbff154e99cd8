package com.renvetro.ets;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sorts rows of an array of long[] in place, comparing columns sIdx (inclusive) to eIdx
 * (exclusive) lexicographically. concurrentSort splits large ranges across a fixed thread pool.
 */
public class QuitSort {


	private final int LARGEST_SIZE = 1000000;
	public AtomicInteger finishedThreads = new AtomicInteger(0);



	private AtomicInteger finishedCount = new AtomicInteger(0);
	private AtomicInteger taskCount = new AtomicInteger(0);
	ExecutorService pool;
	private int numThreads = 10;

	public QuitSort(int numThreads) {
		this.numThreads = numThreads;
	}

	public void swap(long[][] array, int l, int r) {
		long temp[] = array[l];
		array[l] = array[r];
		array[r] = temp;
	}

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

	/**
	 * Sorts around the middle row, moved to array[right], within the inclusive range left..right.
	 * The left scan stops at a row not smaller than the pivot and the right scan stops at a row not
	 * greater than it, so rows in order and rows equal to the pivot split evenly. The pivot is then
	 * swapped into slot l, which is returned.
	 */
	protected int partition(long[][] array, int left, int right, int sIdx,
			int eIdx) {

		swap(array, (left + right) >>> 1, right);
		int l = left, r = right - 1;
		int res = 0;
		int i = 0;
		long pivot[] = array[right];
		while (l <= r) {
			while (l <= r) {

				res = 0;
				for (i = sIdx; i < eIdx; i++) {
					if (array[l][i] > pivot[i]) {
						res = 1;
						break;
					} else if (array[l][i] < pivot[i]) {
						res = -1;
						break;
					}
				}
				if (res >= 0) {
					break;
				}
				l++;
			}

			while (l <= r) {
				res = 0;
				for (i = sIdx; i < eIdx; i++) {
					if (array[r][i] > pivot[i]) {
						res = 1;
						break;
					}

					if (array[r][i] < pivot[i]) {
						res = -1;
						break;
					}
				}
				if (res <= 0) {
					break;
				}
				r--;
			}

			if (l <= r) {
				long temp[] = array[l];
				array[l] = array[r];
				array[r] = temp;
				l++;
				r--;
			}

		}
		long temp[] = array[l];
		array[l] = array[right];
		array[right] = temp;

		return l;
	}

	public void sort(long[][] array, int begin, int end, int sIdx, int eIdx) {
		if (begin < end) {

			int partitionIndex = partition(array, begin, end, sIdx, eIdx);
			sort(array, begin, partitionIndex - 1, sIdx, eIdx);
			sort(array, partitionIndex + 1, end, sIdx, eIdx);

		}
	}

	protected void concurrentSortPart(int begin, int end, int sIdx, int eIdx, long[][] array) {

		// A range below LARGEST_SIZE is sorted on this thread, and all of its elements are counted
		// as placed. An empty range adds zero.
		if (end - begin + 1 < LARGEST_SIZE) {
			sort(array, begin, end, sIdx, eIdx);
			finishedCount.addAndGet(end - begin + 1);
		} else {
			int partitionIndex = partition(array, begin, end, sIdx, eIdx);
			// Only the pivot is final at this point, so only one element is counted. The sum
			// reaches end-begin+1 only when every element is counted.
			finishedCount.addAndGet(1);

			// The right half goes to the pool while this thread keeps working on the left half.
			pool.execute(new QuickSortTask(this, taskCount.get(),
					partitionIndex + 1, end, sIdx, eIdx, array));
			taskCount.incrementAndGet();
			concurrentSortPart(begin, partitionIndex - 1, sIdx, eIdx, array);
		}
	}

	/**
	 * end is inclusive. The call spins until finishedCount equals the range size, and only then
	 * shuts the pool down.
	 */
	public void concurrentSort(long[][] array, int begin, int end, int sIdx, int eIdx) {
		
		
			finishedCount.set(0);
			taskCount.incrementAndGet();
			pool = Executors.newFixedThreadPool(numThreads);
			pool.execute(new QuickSortTask(this, taskCount.get(), begin, end,
					sIdx, eIdx, array));
			taskCount.incrementAndGet();

			// busy-wait until every element has been placed
			while (finishedCount.get() != end - begin + 1) {
			}

			pool.shutdown();
		
	}

	class QuickSortTask implements Runnable {
		QuitSort sorter;
		int id;
		int low, high;
		int sIdx, eIdx;
		long[][] array;

		public QuickSortTask(QuitSort sorter, int id, int low, int high,
				int sIdx, int eIdx, long array[][]) {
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
