/*
 * Column value kinds; DataHeaderFactory chooses one header class for each.
 */
package com.renvetro.ets.sort;

public enum DataType {
	INTEGER, STRING, LONG, DOUBLE, DATE
}
