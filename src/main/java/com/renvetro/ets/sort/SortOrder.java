/*
 * Sort direction; DataHeader.computeResult negates comparisons for DESC.
 */
package com.renvetro.ets.sort;

public enum SortOrder {
	ASC, DESC
}
