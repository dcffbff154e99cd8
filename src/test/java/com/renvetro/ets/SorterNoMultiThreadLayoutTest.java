/*
 * Runs the shared layout checks against SorterNoMultiThread.
 */
package com.renvetro.ets;

import java.io.File;

class SorterNoMultiThreadLayoutTest extends TypedSorterLayoutTest {
	@Override
	void call(File input, File output) throws Exception {
		new SorterNoMultiThread().call(input, output, null);
	}
}
