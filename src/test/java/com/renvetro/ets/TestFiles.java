package com.renvetro.ets;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Files for the tests: lines joined with CR LF, as the programs read and write them.
 */
final class TestFiles {
	static String crlf(String... lines) {
		StringBuilder sb = new StringBuilder();
		for(String line: lines) {
			sb.append(line).append("\r\n");
		}
		return sb.toString();
	}

	static File write(File dir, String name, String... lines) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), crlf(lines).getBytes());
		return file;
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}
}
