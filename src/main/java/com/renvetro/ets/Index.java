/*
 * Stores, per data row, where it starts in raw and where its fields start, so rows can be sliced
 * without copying. index holds absolute offsets; the other arrays hold offsets relative to the row
 * start as shorts, which limits them to 32767.
 */
package com.renvetro.ets;

import java.util.Arrays;

public class Index {
	public int[] index;
	public short[] len;
	public short[] productTypePos;
	public short[] tradeCountPos;
	public short[] maturityPos;
	
	public Index(int size) {
		index = new int[size];
		len = new short[size];
		productTypePos = new short[size];
		tradeCountPos = new short[size];
		maturityPos = new short[size];
	}
	
	public byte[] getByteKey(byte[] raw, int dataPos) {
		int begin = index[dataPos];
		// The key is the first two fields with their separating comma, stopping before the comma
		// that precedes the trade count.
		int end = begin + tradeCountPos[dataPos] - 1;
		return Arrays.copyOfRange(raw, begin, end);
	}
	
	public static int compare(byte[] raw, Index index,  int src, int dest) {
		int fstart1 = index.index[src];
		int flen1 = index.productTypePos[src] - 1;
		int fstart2 = index.index[dest];
		int flen2 = index.productTypePos[dest] - 1;
		// First field: shorter sorts first, then bytewise ascending; e.g. "AB" before "ABC".
		if(flen1 < flen2) return -1;
		if(flen1 > flen2) return 1;
		int fend1 = fstart1 + flen1;
		for(int i=fstart1, j=fstart2; i < fend1; i++, j++) {
			if(raw[i] < raw[j]) return -1;
			if(raw[i] > raw[j]) return 1;
		}
		// second field, compared in descending order
		int pstart1 = fstart1 + index.productTypePos[src];
		int plen1 = index.tradeCountPos[src] - index.productTypePos[src] - 1;
		int pstart2 = fstart2 + index.productTypePos[dest];
		int plen2 = index.tradeCountPos[dest] - index.productTypePos[dest] - 1;
		int len = plen1 < plen2 ? plen1 : plen2;
		
		int pend1 = pstart1 + len;
		for(int i=pstart1, j=pstart2; i < pend1; i++, j++) {
			if(raw[i] > raw[j]) return -1;
			if(raw[i] < raw[j]) return 1;
		}
		
		// When one second field is a prefix of the other, the longer one sorts first, keeping the
		// descending order.
		if(plen1 < plen2) return 1;
		if(plen1 > plen2) return -1;
		
		return 0;
	}

	
}
