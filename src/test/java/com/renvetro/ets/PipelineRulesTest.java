/*
 * Tests the stages that Sorter.call chains: GroupFjTask grouping, Index.compare row order,
 * Utils.compareDate and Util.sort. Each test builds Content in memory through parse, not from a
 * file, so a test can split, compare or sort rows without the reading and writing steps.
 */
package com.renvetro.ets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

class PipelineRulesTest {

	/**
	 * Prepends the shared header and ends every row with CR LF; size counts only the data rows,
	 * and Parser.parse fills content.index, which the other tests read.
	 */
	static Content parse(String... rows) {
		Content content = new Content();
		content.raw = (SorterTest.HEADER + "\r\n" + TestFiles.crlf(rows)).getBytes();
		content.size = rows.length;
		Parser.parse(content);
		return content;
	}

	@Test
	void groupsMeetingAcrossHalvesAreMerged() {
		Content content = parse(
				"2,SWAP,3,01/15/2020,06/30/2021,100",
				"10,BOND,1,12/01/2019,01/01/2020,-5",
				"2,SWAP,4,03/02/2020,02/28/2021,-40",
				"2,SWAP,1,01/01/2019,07/01/2021,7");
		// With a split size of 2, the four rows fall into separate tasks, so SWAP rows from both
		// halves must be merged; finally restores the static value for the other tests.
		int maxSize = GroupFjTask.TASK_MAX_SIZE;
		GroupFjTask.TASK_MAX_SIZE = 2;
		Map<GroupKey, Group> groups;
		try {
			groups = Utils.fjPool.invoke(new GroupFjTask(content, 0, content.size));
		} finally {
			GroupFjTask.TASK_MAX_SIZE = maxSize;
		}
		assertEquals(2, groups.size());
		GroupKey key = new GroupKey();
		key.key = "2,SWAP".getBytes();
		Group swap = groups.get(key);
		// keyPos 0 is the first SWAP row; trades 3+4+1=8 and exposure 100-40+7=67, while
		// 03/02/2020 is the latest first date and 02/28/2021 the earliest second date.
		assertEquals(0, swap.keyPos);
		assertEquals(8, swap.tradeSum);
		assertEquals(67, swap.exposureSum);
		assertArrayEquals("03/02/2020".getBytes(), swap.maturity);
		assertArrayEquals("02/28/2021".getBytes(), swap.maturity2);
	}

	@Test
	void indexOrdersFirstFieldByLengthThenBytesAndSecondFieldDescending() {
		Content content = parse(
				"2,SWAP,1,01/01/2020,01/01/2020,1",
				"10,BOND,1,01/01/2020,01/01/2020,1",
				"3,SWAP,1,01/01/2020,01/01/2020,1",
				"2,BOND,1,01/01/2020,01/01/2020,1",
				"2,SWAPX,1,01/01/2020,01/01/2020,1",
				"2,SWAP,9,01/01/2020,01/01/2020,9");
		byte[] raw = content.raw;
		Index index = content.index;
		// 2 before 10 shows length counts first, 3 after 2 shows bytes, then SWAP before BOND and
		// SWAPX before SWAP show the second field descending; rows 0 and 5 tie on the key alone.
		assertTrue(Index.compare(raw, index, 0, 1) < 0);
		assertTrue(Index.compare(raw, index, 2, 0) > 0);
		assertTrue(Index.compare(raw, index, 0, 3) < 0);
		assertTrue(Index.compare(raw, index, 4, 0) < 0);
		assertEquals(0, Index.compare(raw, index, 0, 5));
	}

	@Test
	void datesCompareByYearThenMonthThenDay() {
		// 12/31/2019 before 01/01/2020 shows the year decides first, and 02/01 after 01/31 shows
		// the month comes before the day.
		assertTrue(compareDate("12/31/2019", "01/01/2020") < 0);
		assertTrue(compareDate("02/01/2020", "01/31/2020") > 0);
		assertTrue(compareDate("01/12/2020", "01/15/2020") < 0);
		assertEquals(0, compareDate("01/15/2020", "01/15/2020"));
		// A null source array compares below any date.
		assertTrue(Utils.compareDate(null, 0, "01/15/2020".getBytes(), 0) < 0);
	}

	static int compareDate(String src, String dest) {
		return Utils.compareDate(src.getBytes(), 0, dest.getBytes(), 0);
	}

	@Test
	void largeListsAreSortedByForkJoin() {
		// The fixed seed keeps the 500001 values the same on every run, and the result must match
		// Collections.sort.
		Random random = new Random(7);
		List<Integer> list = new ArrayList<>();
		for(int i = 0; i < 500001; i++) {
			list.add(random.nextInt(1000));
		}
		List<Integer> expected = new ArrayList<>(list);
		Collections.sort(expected);
		Util.sort(list, Integer::compare);
		assertEquals(expected, list);
		// An exception thrown by the comparator reaches the caller as the same type.
		assertThrows(IllegalStateException.class, () -> Util.sort(list, (a, b) -> {
			throw new IllegalStateException("no order");
		}));
	}
}
