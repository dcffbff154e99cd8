/*
 * Runs SorterOld where one row's second field is longer than the others and expects
 * IndexOutOfBoundsException.
 */
package com.renvetro.ets;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SorterOldWideFieldTest {
	@TempDir
	File dir;

	@Test
	void textWiderThanItsSlotEndsTheRun() throws Exception {
		String[] input = new String[12];
		input[0] = "A,B,C,D,E,F";
		for(int i = 1; i < input.length; i++) {
			// Only row 6 gets the 17-character text; every other row has X.
			input[i] = (i == 6 ? "1,SEVENTEEN-LETTERS" : "1,X") + ",5,01/01/2020," + i + ".0";
		}
		File file = TestFiles.write(dir, "input.csv", input);
		assertThrows(IndexOutOfBoundsException.class, () -> new SorterOld().call(file, new File(dir, "output.csv"), null));
	}
}
