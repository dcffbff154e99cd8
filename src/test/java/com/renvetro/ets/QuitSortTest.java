package com.renvetro.ets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The sorts under SorterOld and the typed sorters: rows already in order or with many equal keys
 * once split one row at a time, and a second concurrentSort on the same sorter waited on the first
 * one's count.
 */
@Timeout(value = 30, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class QuitSortTest {
	static final int ROWS = 200000;

	@Test
	void sortsRowsInOrderThenManyEqualKeysWithOneSorter() {
		QuitSort sort = new QuitSort(10);
		long[][] rows = new long[ROWS][];
		for(int i = 0; i < ROWS; i++) {
			rows[i] = new long[] { i, 0 };
		}
		sort.concurrentSort(rows, 0, ROWS - 1, 0, 1);
		for(int i = 0; i < ROWS; i++) {
			assertTrue(rows[i][0] == i);
		}
		long[][] equal = new long[ROWS / 2][];
		for(int i = 0; i < equal.length; i++) {
			equal[i] = new long[] { i % 2, i };
		}
		sort.concurrentSort(equal, 0, equal.length - 1, 0, 1);
		for(int i = 0; i < equal.length; i++) {
			assertTrue(equal[i][0] == (i < equal.length / 2 ? 0 : 1));
		}
	}

	@Test
	void sortsGroupsInOrderThenOutOfOrderWithOneSorter() {
		QuitSortNew sort = new QuitSortNew(10, ROWS / 10, new byte[] { 1, -1 });
		long[][][] rows = new long[ROWS][][];
		for(int i = 0; i < ROWS; i++) {
			rows[i] = new long[][] { { i / 2, -i } };
		}
		sort.concurrentSort(rows, 0, ROWS - 1, 0, 2);
		for(int i = 0; i < ROWS; i++) {
			assertTrue(rows[i][0][1] == -i);
		}
		long[][][] shuffled = new long[ROWS / 2][][];
		for(int i = 0; i < shuffled.length; i++) {
			shuffled[i] = new long[][] { { (i * 7919L) % shuffled.length, 0 } };
		}
		sort.concurrentSort(shuffled, 0, shuffled.length - 1, 0, 2);
		for(int i = 0; i < shuffled.length; i++) {
			assertTrue(shuffled[i][0][0] == i);
		}
	}
}
