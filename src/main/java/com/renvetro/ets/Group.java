/*
 * Accumulates one output row per distinct key: add folds a parsed row into the totals, merge folds
 * in another group, and toByte renders the result. A group keeps no key bytes of its own; keyPos
 * names a row whose key prefix is copied back out, and the comparator orders groups through
 * Index.compare on those rows. Totals are a trade count sum, an exposure sum, the latest
 * first-maturity date and the earliest second-maturity date.
 */
package com.renvetro.ets;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class Group {
	/**
	 * Used by Utils.group to size its map: rows divided by this and by 0.7, e.g. 1,536,000 rows
	 * gives an initial capacity of about 1428.
	 */
	public static final int CAPACITY = 1536;
	
	public static class GroupComparator implements Comparator<Group> {
		public Content content;
		
		public GroupComparator(Content content) {
			this.content = content;
		}
		
		@Override
		public int compare(Group o1, Group o2) {
			if(o1 == null) return -1;
			if(o2 == null) return 1;
			if(o1 == o2) return 0;
			// Groups are ordered by the fields of their representative rows, not by their totals.
			return Index.compare(content.raw, content.index, o1.keyPos, o2.keyPos);
		}
		
	}
	
	final static byte[] DATE_MIN = "00/00/0000".getBytes();
	final static byte[] DATE_MAX = "99/99/9999".getBytes();
	
	long exposureSum = 0;
	int tradeSum = 0;
	/**
	 * Row number whose leading fields are written as this group's key; set to the first row seen
	 * for the key.
	 */
	public int keyPos = 0;
	public byte[] maturity;
	public byte[] maturity2;
	
	public Group(int keyPos) {
		this.keyPos = keyPos;
	}
	
	public void add(Content content, int dataPos) {
		byte[] raw = content.raw;
		Index index = content.index;
		// Row-relative offsets from Index are turned into absolute positions in raw; the trade
		// count ends one byte before maturityPos, at its comma.
		int dataShift = index.index[dataPos];
		int tradeSumPos = dataShift + index.tradeCountPos[dataPos];
		int maturityPos = dataShift + index.maturityPos[dataPos];
		tradeSum += Utils.parseInt(raw, tradeSumPos, maturityPos-1);
		// maturity keeps the latest date seen: it is replaced only when the stored date compares
		// lower than the row's.
		if(maturity == null) {
			maturity = Arrays.copyOfRange(raw, maturityPos, maturityPos+10);
		} else {
			int cm = Utils.compareDate(maturity, 0, raw, maturityPos);
			if(cm < 0) {
				System.arraycopy(raw, maturityPos, maturity, 0, 10);
			}
		}
		// The second date starts after the 10-byte first date and its comma.
		int maturity2Pos = maturityPos + 10 + 1;
		// maturity2 keeps the earliest date seen, the opposite direction to maturity.
		if(maturity2 == null) {
			maturity2 = Arrays.copyOfRange(raw, maturity2Pos, maturity2Pos+10);
		} else {
			int cm2 = Utils.compareDate(maturity2, 0, raw, maturity2Pos);
			if(cm2 > 0) {
				System.arraycopy(raw, maturity2Pos, maturity2, 0, 10);
			}
		}
		// Exposure runs from after the second date's comma to the row end, and may carry a leading
		// minus.
		int exposurePos = maturity2Pos + 10 + 1;
		int dataLen = dataShift + index.len[dataPos];
		exposureSum += Utils.parseLong(raw, exposurePos, dataLen);
	}
	
	/**
	 * Same rules as add, but taking another group's already folded totals; content is not read.
	 */
	public void merge(Content content, Group targetGroup) {
		tradeSum += targetGroup.tradeSum;
		if(maturity == null && targetGroup.maturity != null) {
			maturity = Arrays.copyOfRange(targetGroup.maturity, 0, targetGroup.maturity.length);
		} else {
			int cm = Utils.compareDate(maturity, 0, targetGroup.maturity, 0);
			if(cm < 0) {
				System.arraycopy(targetGroup.maturity, 0, maturity, 0, 10);
			}
		}
		if(maturity2 == null && targetGroup.maturity2 != null) {
			maturity2 = Arrays.copyOfRange(targetGroup.maturity2, 0, targetGroup.maturity2.length);
		} else {
			int cm2 = Utils.compareDate(maturity2, 0, targetGroup.maturity2, 0);
			if(cm2 > 0) {
				System.arraycopy(targetGroup.maturity2, 0, maturity2, 0, 10);
			}
		}
		exposureSum += targetGroup.exposureSum;
	}
	
	public static Map<GroupKey, Group> mergeGroupMap(Content content, 
			Map<GroupKey, Group> left, 
			Map<GroupKey, Group> right) {
		// Groups from right are moved into left by reference, and left itself is changed and
		// returned.
		for(Map.Entry<GroupKey, Group> entry:right.entrySet()) {
			GroupKey key = entry.getKey();
			Group leftGroup = left.get(key);
			if(leftGroup != null) {
				leftGroup.merge(content, entry.getValue());
			} else {
				left.put(key, entry.getValue());
			}
		}
		return left;
	}
	
	public byte[] toByte(Content content) {
		byte[] tradeSumByte = IntegerUtils.toStrByte(tradeSum);
		byte[] exposureSumByte = LongUtils.toStrByte(exposureSum);
		byte[] raw = content.raw;
		Index index = content.index;
		int posStartInRaw = index.index[keyPos];
		int tradeCountShift = index.tradeCountPos[keyPos];
		// The copied key prefix already ends in its comma; the three +1 are the remaining commas
		// and +2 is CR LF. For key "A,B," (4 bytes), trade sum 12, two dates and exposure -5 that
		// gives 4+2+1+10+1+10+1+2+2 = 33.
		int len = tradeCountShift + tradeSumByte.length + 1
				+ maturity.length + 1 +
				maturity2.length + 1 +
				exposureSumByte.length + 2;
		byte[] buf = new byte[len];
		int shift = 0;
		System.arraycopy(raw, posStartInRaw, buf, shift, tradeCountShift);
		shift += tradeCountShift;
		System.arraycopy(tradeSumByte, 0, buf, shift, tradeSumByte.length);
		shift += tradeSumByte.length;
		buf[shift++] = Utils.COMMA;
		System.arraycopy(maturity, 0, buf, shift, maturity.length);
		shift += maturity.length;
		buf[shift++] = Utils.COMMA;
		System.arraycopy(maturity2, 0, buf, shift, maturity2.length);
		shift += maturity2.length;
		buf[shift++] = Utils.COMMA;
		// This last copy leaves shift unadvanced, since the two final bytes are placed by index
		// from len.
		System.arraycopy(exposureSumByte, 0, buf, shift, exposureSumByte.length);
		buf[len-1] = Utils.LF;
		buf[len-2] = Utils.CR;
		return buf;
	}
}
