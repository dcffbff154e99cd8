package com.renvetro.ets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The job SorterNoMultiThread and SorterNew2 share; each runs in a test class of its own, since
 * its state is static.
 */
abstract class TypedSorterTest {
	// the group columns take four longs, and the DESK values differ only after their eighth byte,
	// in the fourth
	static final String HEADER = "TYPE(S/G/ DESC),DESK(S/G/ ASC),TRADES(I/S/ ASC),"
			+ "MATURITY(D/MA/ ASC),MATURITY2(D/MI/ ASC),EXPOSURE(L/A/ ASC)";
	// six groups, so under ten; SWAP,RATESDESK9 keeps dates of its first and second rows, not its
	// last; the fourth byte of LONHEDGE reaches the hash's sign bit
	static final String[] INPUT = { HEADER,
			"SWAP,RATESDESK9,3,01/15/2020,01/31/2021,100",
			"BOND,RATESDESK9,1,12/01/2019,01/01/2020,-5",
			"SWAP,RATESDESK9,4,03/02/2020,02/28/2021,-40",
			"BOND,RATESDESK1,7,05/05/2025,05/05/2025,9",
			"SWAP,RATESDESK9,2,11/30/2019,03/01/2021,6",
			"FX,RATESDESK1,1,01/01/2020,01/01/2020,1",
			"SWAP,RATESDESK1,5,02/02/2020,02/02/2020,8",
			"BOND,LONHEDGE,2,01/01/2020,01/01/2020,4" };
	static final String[] OUTPUT = { HEADER,
			"SWAP,RATESDESK1,5,02/02/2020,02/02/2020,8",
			"SWAP,RATESDESK9,9,03/02/2020,01/31/2021,22",
			"FX,RATESDESK1,1,01/01/2020,01/01/2020,1",
			"BOND,LONHEDGE,2,01/01/2020,01/01/2020,4",
			"BOND,RATESDESK1,7,05/05/2025,05/05/2025,9",
			"BOND,RATESDESK9,1,12/01/2019,01/01/2020,-5" };

	@TempDir
	File dir;

	abstract void call(File input, File output) throws Exception;

	@Test
	@Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void groupsFewRowsWithSumMinMaxAndAverage() throws Exception {
		File output = new File(dir, "output.csv");
		call(TestFiles.write(dir, "input.csv", INPUT), output);
		assertEquals(TestFiles.crlf(OUTPUT), TestFiles.read(output));
	}
}
