package com.renvetro.ets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.RecursiveAction;

/**
 * This class is for utility.
 * 
 * @see ByteArrayComparator
 */
public class Util {

	public static final ForkJoinPool forkJoinPool = new ForkJoinPool();
	private static final int THRESHOLD = 500000;

	public static final byte COMMA = 44;
	public static final byte LF = 10;
	public static final byte MINUS = 45;

	/**
	 * Both sequential sort and concurrent sort can be used depending size of
	 * target list. For concurrent mode, fork join model is used. Advantage of
	 * fork join model is built to support well for recursive task. But the
	 * downside is the cost of spliting. Therefore, more attention need pay to
	 * the trade of these two approaches.
	 */
	public static <T> void sort(List<T> list, Comparator<? super T> c) {
		// Up to THRESHOLD elements the stable Collections.sort is used; the quicksort path may
		// reorder elements that compare as equal.
		if (list.size() <= THRESHOLD) {
			Collections.sort(list, c);
		} else {
			concurrentQuickSort(list, c);
		}
	}

	private static <T> void concurrentQuickSort(List<T> list, Comparator<? super T> c) {
		// The list is sorted as an array copy and then written back in place, so any List
		// implementation works and its size never changes.
		Object[] array = list.toArray();
		
		ForkJoinTask<Void> task = forkJoinPool.submit(new QuickSortForkJoin(array, c));

		try {
			task.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e.getCause());
		}

		ListIterator<T> i = list.listIterator();

		for (int j = 0; j < array.length; j++) {
			i.next();
			i.set((T) array[j]);
		}
	}

	static class QuickSortForkJoin<T> extends RecursiveAction {
		private static final long serialVersionUID = -3847359928689145181L;
		final T[] array;
		final int start;
		final int end;

		Comparator<? super T> c;

		public QuickSortForkJoin(T[] array, Comparator<? super T> c) {
			this.array = array;
			start = 0;
			end = array.length - 1;
			this.c = c;
		}

		public QuickSortForkJoin(T[] array, int start, int end, Comparator<? super T> c) {
			this.array = array;
			this.start = start;
			this.end = end;
			this.c = c;
		}

		@Override
		protected void compute() {
			// Segments shorter than THRESHOLD go to Arrays.sort; only larger ones are partitioned
			// and split into two forked subtasks.
			if ((end - start) < THRESHOLD) {
				sequentiallySort(array, start, end);
			} else {

				int pivot = partition(array, start, end, c);

				RecursiveAction task1 = new QuickSortForkJoin<T>(array, start, pivot - 1, c);
				RecursiveAction task2 = new QuickSortForkJoin<T>(array, pivot + 1, end, c);

				task1.fork();
				task2.fork();
				task1.join();
				task2.join();
			}

		}

		private int partition(T[] array, int low, int high, Comparator<? super T> c) {

			// The first element is the pivot; when the loop ends it sits at the returned index,
			// with no greater element before it and no smaller one after it.
			T pivot = array[low];

			while (low < high) {

				for (; c.compare(array[high], pivot) >= 0 && low < high; high--);
				swap(array, low, high);

				for (; c.compare(array[low], pivot) <= 0 && low < high; low++);
				swap(array, low, high);
			}

			return low;
		}

		private void swap(T[] array, int low, int high) {

			if (low != high) {
				T temp = array[low];
				array[low] = array[high];
				array[high] = temp;
			}
		}

		private void sequentiallySort(T[] array, int low, int high) {
			// The end index is inclusive, hence high + 1.
			Arrays.sort(array, low, high + 1, c);
		}
	}

	/**
	 * Checks whether both byte arrays of the two entries are equal.
	 */
	public static boolean byteArrayInSameGroup(byte[][] e1, byte[][] e2) {
		
		// Both lengths match before the loops run, so each loop compares every byte.
		if(e1[0].length != e2[0].length)
			return false;
		
		if(e1[1].length != e2[1].length)
			return false;
		
		int j = 0;
		
		for(int i = 0; i< e1[0].length && j<e2[0].length; i++,j++){
			if(e1[0][i] != e2[0][j])
				return false;
		}
		
		j = 0;
		
		for(int i = 0; i< e1[1].length && j<e2[1].length; i++,j++){
			if(e1[1][i] != e2[1][j])
				return false;
		} 
		
		return true;
	}
}
