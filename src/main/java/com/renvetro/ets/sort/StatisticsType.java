/*
 * Per-group aggregate kinds; GROUP hits doStatistics' default branch and computes nothing.
 */
package com.renvetro.ets.sort;

public enum StatisticsType {
	SUM, MAX, MIN, AVG, GROUP
}
