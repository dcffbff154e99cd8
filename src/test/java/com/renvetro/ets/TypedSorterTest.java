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
	static final String HEADER = "FAC(I/G/ ASC),TYPE(S/G/ DESC),TRADES(I/S/ ASC),"
			+ "MATURITY(D/MA/ ASC),MATURITY2(D/MI/ ASC),EXPOSURE(L/A/ ASC)";
	// four groups, so under ten; 2,SWAP keeps dates of its first and second rows, not its last
	static final String[] INPUT = { HEADER,
			"2,SWAP,3,01/15/2020,01/31/2021,100",
			"10,BOND,1,12/01/2019,01/01/2020,-5",
			"2,SWAP,4,03/02/2020,02/28/2021,-40",
			"2,BOND,7,05/05/2025,05/05/2025,9",
			"2,SWAP,2,11/30/2019,03/01/2021,6",
			"3,FX,1,01/01/2020,01/01/2020,1" };
	static final String[] OUTPUT = { HEADER,
			"2,SWAP,9,03/02/2020,01/31/2021,22",
			"2,BOND,7,05/05/2025,05/05/2025,9",
			"3,FX,1,01/01/2020,01/01/2020,1",
			"10,BOND,1,12/01/2019,01/01/2020,-5" };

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
