package com.renvetro.ets;

import java.util.Arrays;

/**
 * HashMap key of a group: the bytes of the row's first two fields, compared by content.
 */
public class GroupKey {
	public byte[] key;

	@Override
	public boolean equals(Object o) {
		return o instanceof GroupKey && Arrays.equals(key, ((GroupKey) o).key);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(key);
	}
}
