/*
 * Plain mutable record holding one start value and six length values.
 */
package com.renvetro.ets;

final class LineData {

	public int start;
	public int length;
	public int length1;
	public int length2;
	public int length3;
	public int length4;
	public int length5;

	public LineData() {
	}
}
