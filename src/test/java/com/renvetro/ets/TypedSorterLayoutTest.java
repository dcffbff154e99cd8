package com.renvetro.ets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The typed sorters on group columns after another column, a date group, a string minimum, numbers
 * wider than eight characters and more colliding groups than one overflow block holds.
 */
abstract class TypedSorterLayoutTest {
	static final String HEADER = "TRADES(I/S/ ASC),DESK(S/G/ ASC),DAY(D/G/ DESC),NAME(S/MI/ ASC),"
			+ "TOP(I/MA/ ASC),EXPOSURE(L/A/ ASC)";

	@TempDir
	File dir;

	abstract void call(File input, File output) throws Exception;

	@Test
	void groupsByLaterColumnsAndKeepsEveryGroup() throws Exception {
		List<String> input = new ArrayList<>();
		List<String> output = new ArrayList<>();
		input.add(HEADER);
		output.add(HEADER);
		// ABCDEFGIA is larger in its first eight bytes, smaller in the rest
		input.add("1000000000,DESKA,01/02/2020,ABCDEFGHZ,-5,10");
		input.add("1,DESKA,12/31/2019,N,1,1");
		input.add("2000000000,DESKA,01/02/2020,ABCDEFGIA,123456789,20");
		input.add("5,DESKA,01/02/2020,ABCDEFGIB,99999999,-3");
		output.add("3000000005,DESKA,01/02/2020,ABCDEFGHZ,123456789,9");
		output.add("1,DESKA,12/31/2019,N,1,1");
		// same first seven bytes and day, so one hash: 302 groups, given in reverse, fill more than
		// one overflow block
		for(int i = 0; i < 302; i++) {
			String row = String.format("1,RATESDESK%03d,01/01/2020,N,%d,%d", i, i, i);
			input.add(5, row);
			output.add(row);
		}
		File result = new File(dir, "output.csv");
		call(TestFiles.write(dir, "input.csv", input.toArray(new String[0])), result);
		assertEquals(TestFiles.crlf(output.toArray(new String[0])), TestFiles.read(result));
		// a key wider than its slot ends the run with no output; it fails on the first row, before
		// the state left by the first run is read
		File wide = TestFiles.write(dir, "wide.csv", HEADER, "1,RATESDESK-NEWYORK,01/01/2020,N,1,1");
		File wideOutput = new File(dir, "wide-output.csv");
		assertThrows(IndexOutOfBoundsException.class, () -> call(wide, wideOutput));
		assertFalse(wideOutput.exists());
	}
}
