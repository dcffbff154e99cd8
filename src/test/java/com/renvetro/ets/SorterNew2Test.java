/*
 * Runs the shared grouping check against SorterNew2.
 */
package com.renvetro.ets;

import java.io.File;

class SorterNew2Test extends TypedSorterTest {
	@Override
	void call(File input, File output) throws Exception {
		new SorterNew2().call(input, output, null);
	}
}
