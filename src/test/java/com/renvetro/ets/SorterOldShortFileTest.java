/*
 * Runs SorterOld on nine lines with no final line end, one of them carrying a sixth field.
 */
package com.renvetro.ets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SorterOldShortFileTest {
	@TempDir
	File dir;

	@Test
	void sortsNineLinesWithAnExtraFieldAndNoLastLineEnd() throws Exception {
		String[] input = { "A,B,C,D,E,F",
				"2,Y,10,01/01/2021,3.5,EXTRA",
				"2,Y,9,01/01/2021,3.5",
				"1,Z,5,02/01/2020,1.0",
				"1,Z,5,01/31/2020,1.0",
				"10,A,1,01/01/2020,0.0",
				"1,Z,5,01/31/2020,1.10",
				"2,X,99,12/31/2030,0.0",
				"1,Z,5,01/31/2020,0.5" };
		File file = new File(dir, "input.csv");
		Files.write(file.toPath(), String.join("\r\n", input).getBytes());
		File output = new File(dir, "output.csv");
		new SorterOld().call(file, output, null);
		// Every row is kept as written and gets CR LF; rows order by first field as a number, then
		// second field, third number, date, then last decimal, so 0.5, 1.0 and 1.10.
		assertEquals(TestFiles.crlf(input[0], input[8], input[4], input[6], input[3], input[7], input[2],
				input[1], input[5]), TestFiles.read(output));
	}
}
