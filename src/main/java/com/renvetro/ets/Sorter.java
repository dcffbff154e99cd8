package com.renvetro.ets;

import java.io.File;
import java.util.Arrays;

/**
 * Reads the file whole, groups its rows by the first two fields and writes one row per group,
 * ordered as Index.compare orders the groups' first rows.
 */
public class Sorter {

	public void call(File inputFile, File outputFile, File tempDir) throws Exception {
		Content content = Reader.read(inputFile);
		Parser.parse(content);
		Group[] groups = Utils.concurrentGroup(content);
		// concurrentGroup returns HashMap order; the list writes through to groups.
		Util.sort(Arrays.asList(groups), new Group.GroupComparator(content));
		try(Writer writer = new Writer(outputFile)) {
			Utils.writeHeader(content, writer);
			Utils.writeAllGroups(content, groups, writer);
		}
	}
}
