package com.renvetro.ets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SorterOldTest {
	@TempDir
	File dir;

	@Test
	void sortsDatesByYearMonthThenDayIntoAFreshOutput() throws Exception {
		// 42 lines, enough for a line end in each of the six decode blocks
		String[] input = new String[43];
		String[] expected = new String[43];
		input[0] = expected[0] = "A,B,C,D,E,F";
		input[1] = expected[2] = "1,X,5,01/15/2020,01/01/2000,1";
		input[2] = expected[1] = "1,X,5,01/12/2020,12/01/2000,1";
		for(int i = 0; i < 40; i++) {
			input[42 - i] = expected[3 + i] = "2,Y," + (10 + i) + ",01/01/2021,0,0";
		}
		// an older output.csv, longer by a tail that must not stay
		File output = TestFiles.write(dir, "output.csv", String.join("\r\n", input), "old tail");
		new SorterOld().call(TestFiles.write(dir, "input.csv", input), output, null);
		assertEquals(TestFiles.crlf(expected), TestFiles.read(output));
	}
}
