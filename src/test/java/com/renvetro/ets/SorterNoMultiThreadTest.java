/*
 * Runs the shared grouping check against SorterNoMultiThread.
 */
package com.renvetro.ets;

import java.io.File;

class SorterNoMultiThreadTest extends TypedSorterTest {
	@Override
	void call(File input, File output) throws Exception {
		new SorterNoMultiThread().call(input, output, null);
	}
}
