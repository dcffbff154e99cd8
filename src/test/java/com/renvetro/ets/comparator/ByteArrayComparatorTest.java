/*
 * Sorts two-field byte entries with ByteArrayComparator and checks Util.byteArrayInSameGroup.
 */
package com.renvetro.ets.comparator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.renvetro.ets.Util;

class ByteArrayComparatorTest {

	static byte[][] entry(String first, String second) {
		return new byte[][] { first.getBytes(), second.getBytes() };
	}

	@Test
	void ordersEntriesAndFindsSameGroup() {
		byte[][] swap = entry("2", "SWAP");
		byte[][] swapx = entry("2", "SWAPX");
		byte[][] bond = entry("2", "BOND");
		byte[][] bond10 = entry("10", "BOND");
		byte[][] emptyBond = entry("", "BOND");
		byte[][] emptySwap = entry("", "SWAP");
		byte[][][] entries = { bond10, emptyBond, swap, bond, emptySwap, swapx };
		Arrays.sort(entries, new ByteArrayComparator());
		// An empty first field sorts before 2, and 2 before 10; within a first field, SWAPX, SWAP
		// and BOND run with the second field descending.
		assertArrayEquals(new byte[][][] { emptySwap, emptyBond, swapx, swap, bond, bond10 }, entries);
		// Equal content in separate arrays counts as one group, while a longer field or one
		// differing byte does not.
		assertTrue(Util.byteArrayInSameGroup(swap, entry("2", "SWAP")));
		assertFalse(Util.byteArrayInSameGroup(swap, swapx));
		assertFalse(Util.byteArrayInSameGroup(swap, entry("2", "SWAQ")));
	}
}
