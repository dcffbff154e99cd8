/*
 * Runs Sorter end to end through files. It checks the grouped and ordered output, and checks that
 * a row with too many fields prints a parse error.
 */
package com.renvetro.ets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SorterTest {
	static final String HEADER = "FAC,TYPE,TRADES,MATURITY,MATURITY2,EXPOSURE";

	@TempDir
	File dir;

	@Test
	void groupsAndOrdersAsMainDoes() throws Exception {
		File input = TestFiles.write(dir, "input.csv", HEADER,
				"2,SWAP,3,01/15/2020,06/30/2021,100",
				"10,BOND,1,12/01/2019,01/01/2020,-5",
				"2,SWAP,4,03/02/2020,02/28/2021,-40",
				"2,BOND,7,05/05/2025,05/05/2025,9");
		File output = new File(dir, "output.csv");
		new Sorter().call(input, output, dir);
		// The SWAP rows merge into 3+4=7 trades and 100-40=60 exposure, keeping the dates of the
		// 03/02/2020 row; 2,SWAP comes before 2,BOND, and 10 comes after 2.
		assertEquals(TestFiles.crlf(HEADER,
				"2,SWAP,7,03/02/2020,02/28/2021,60",
				"2,BOND,7,05/05/2025,05/05/2025,9",
				"10,BOND,1,12/01/2019,01/01/2020,-5"), TestFiles.read(output));
	}

	@Test
	void seventhFieldIsAParseError() throws Exception {
		File input = TestFiles.write(dir, "input.csv", HEADER, "2,SWAP,3,01/15/2020,06/30/2021,100,7");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The message goes to System.out, so the stream is captured here and restored in finally,
		// even if call throws.
		System.setOut(new PrintStream(printed));
		try {
			new Sorter().call(input, new File(dir, "output.csv"), dir);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("parse error"));
	}
}
