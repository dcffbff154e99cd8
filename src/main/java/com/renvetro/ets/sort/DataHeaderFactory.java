/*
 * Builds the header for one column by data type, giving each header a fresh value store over the
 * shared byte array; DATE uses the int store.
 */
package com.renvetro.ets.sort;

import com.renvetro.ets.api.DoubleFunction;
import com.renvetro.ets.api.IntFunction;
import com.renvetro.ets.api.LongFunction;
import com.renvetro.ets.api.StringFunction;

public class DataHeaderFactory {

	public DataHeader create(SortOrder order, DataType dataType, StatisticsType statisticsType, byte[] array) {
		switch (dataType) {
		case INTEGER:
			return new IntegerDataHeader(array, new IntFunction(), order, statisticsType);
		case STRING:
			return new StringDataHeader(array, new StringFunction(), order, statisticsType);
		case LONG:
			return new LongDataHeader(array, new LongFunction(), order, statisticsType);
		case DOUBLE:
			return new DoubleDataHeader(array, new DoubleFunction(), order, statisticsType);
		case DATE:
			return new DateDataHeader(array, new IntFunction(), order, statisticsType);
		}
		// Every current DataType constant returns above; a null dataType throws
		// NullPointerException at the switch.
		return null;
	}

}
