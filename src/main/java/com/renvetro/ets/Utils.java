/*
 * Shared byte constants, digit and date parsing, and the grouping and output steps. Both grouping
 * methods need content.index filled by Parser; the groups come back in map order, and
 * writeAllGroups emits them in the array order given, after writeHeader.
 */
package com.renvetro.ets;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;

public class Utils {
	public static final byte CR = "\r".getBytes()[0];
	public static final byte LF = "\n".getBytes()[0];
	public static final byte ZERO = "0".getBytes()[0];
	public static final byte MINUS = "-".getBytes()[0];
	
	public static final byte COMMA = ",".getBytes()[0];
	
	public static boolean isDebug = false;
	
	/**
	 * Default-parallelism pool shared by every concurrentGroup call.
	 */
	public static ForkJoinPool fjPool = new ForkJoinPool();
	
	/**
	 * Returns raw, or a copy of it ending in CR LF where its last line has no line end, so that the
	 * last line is read like the rest.
	 */
	public static byte[] endLastLine(byte[] raw) {
		if(raw[raw.length-1] == LF) return raw;
		byte[] ended = Arrays.copyOf(raw, raw.length + 2);
		ended[raw.length] = CR;
		ended[raw.length+1] = LF;
		return ended;
	}
	
	public static int parseInt(byte[] raw, final int begin, final int end) {
		int value = 0;
		// Digits are read from the right with a growing place value: "123" gives 3*1 + 2*10 +
		// 1*100; no sign is handled and end is exclusive.
		for(int i=end-1,j=1; i >= begin; i--, j*=10) {
			value += (raw[i]-ZERO) * j;
		}
		return value;
	}
	
	public static long parseLong(byte[] raw, int begin, final int end) {
		boolean hasMinus = false;
		// A leading minus is skipped before the digits and applied at the end: "-45" gives -45.
		if(raw[begin] == MINUS) {
			hasMinus = true;
			begin++;
		}
		long value = 0;
		long j = 1;
		for(int i=end-1; i >= begin; i--, j *= 10) {
			value += (raw[i] - ZERO) * j;
		}
		return hasMinus ? -1 * value : value;
	}
	
	public static int compareDate(byte[] src, int srcBegin, byte[] dest, int destBegin) {
		// Only src is checked first, so two nulls give -1.
		if(src == null) return -1;
		if(dest == null) return 1;

		// year first
		for(int i=srcBegin+6,j=destBegin+6, e = i + 4; i < e; i++, j++) {
			if(src[i] < dest[j]) return -1;
			if(src[i] > dest[j]) return 1; 
		}
		
		// month
		for(int i=srcBegin,j=destBegin, e = i + 2; i < e; i++, j++) {
			if(src[i] < dest[j]) return -1;
			if(src[i] > dest[j]) return 1; 
		}
		
		//day
		for(int i=srcBegin+3,j=destBegin+3, e = i + 2; i < e; i++, j++) {
			if(src[i] < dest[j]) return -1;
			if(src[i] > dest[j]) return 1;
		}
		
		return 0;
	}
	
	public static Group[] group(Content content) {
		// Single-threaded counterpart of GroupFjTask, producing the same groups into one map.
		Map<GroupKey, Group> groupMap = new HashMap<>((int) (content.size / Group.CAPACITY / 0.7));
		for(int i=0; i < content.size; i++) {
			GroupKey key = new GroupKey();
	 		key.key = content.index.getByteKey(content.raw, i);
	 		Group group = groupMap.get(key);
	 		if(group == null) {
	 			group = new Group(i);
	 			groupMap.put(key, group);
	 		}
	 		group.add(content, i);
		}
		// The array is in map order, not Group.GroupComparator order.
		return groupMap.values().toArray(new Group[0]);
	}
	
	public static Group[] concurrentGroup(Content content) {
		Map<GroupKey, Group> groupResult = 
				fjPool.invoke(new GroupFjTask(content, 0, content.size));
		return groupResult.values().toArray(new Group[0]);
	}
	
	public static void writeHeader(Content content, Writer writer) throws IOException {
		writer.write(content.header, 0, content.header.length);
		// the header is kept without its line end, and is ended with CR LF like every row
		final byte[] CRLF = "\r\n".getBytes();
		writer.write(CRLF, 0, 2);
	}
	
	public static void writeAllGroups(Content content, Group[] groups, Writer writer) throws IOException {
		for(Group group: groups) {
			byte[] groupData = group.toByte(content);
			writer.write(groupData, 0, groupData.length);
		}
	}
}
