/*
 * Runs the shared layout checks against SorterNew2.
 */
package com.renvetro.ets;

import java.io.File;

class SorterNew2LayoutTest extends TypedSorterLayoutTest {
	@Override
	void call(File input, File output) throws Exception {
		new SorterNew2().call(input, output, null);
	}
}
