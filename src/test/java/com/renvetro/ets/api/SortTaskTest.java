/*
 * Sorts row indexes by one string column through SortTask on a ForkJoinPool, with no statistics
 * columns.
 */
package com.renvetro.ets.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ForkJoinPool;

import org.junit.jupiter.api.Test;

import com.renvetro.ets.sort.DataHeader;
import com.renvetro.ets.sort.SortOrder;
import com.renvetro.ets.sort.StatisticsType;
import com.renvetro.ets.sort.StringDataHeader;

class SortTaskTest {

	@Test
	void sortsRowIndexesAndCollapsesEqualRows() {
		String[] fields = { "b", "abcdefghiz", "b", "abcdefghiy", "c" };
		// The trailing comma ends every field, and each parseObject end stops just before its
		// comma.
		byte[] array = (String.join(",", fields) + ",").getBytes();
		DataHeader header = new StringDataHeader(array, new StringFunction(), SortOrder.ASC, StatisticsType.GROUP);
		int[] orders = new int[fields.length];
		for(int i = 0, start = 0; i < fields.length; start += fields[i].length() + 1, i++) {
			header.parseObject(i, start, start + fields[i].length());
			orders[i] = i;
		}
		new ForkJoinPool().invoke(new SortTask(0, 0, fields.length - 1,
				Arrays.asList(header), Collections.<DataHeader>emptyList(), orders));
		// In ascending order, abcdefghiy (3) comes before abcdefghiz (1), though they differ only
		// after the eighth byte; the second b (2) collapses to -1 after the first.
		assertArrayEquals(new int[] { 3, 1, 0, -1, 4 }, orders);
	}
}
