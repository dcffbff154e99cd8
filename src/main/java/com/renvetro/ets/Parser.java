/*
 * Fills content.index from content.raw in one pass, using content.size from Reader to size the
 * arrays and to stop after that many rows. The header is copied without its line end, then a state
 * machine records field offsets at the first three commas of each row and its length at the line
 * feed.
 */
package com.renvetro.ets;

import java.util.Arrays;

public class Parser {
	static final int FAC = 0;
	static final int TYPE = 1;
	static final int TRADE = 2;
	static final int MATURITY = 3;

	
	public static void parse(Content content) {
		content.index = new Index(content.size);
		parseIndex(content);
	}
	
	static void parseIndex(Content content) {
		//header
		byte[] raw = content.raw;
		Index index = content.index;
		int firstLf = 0;
		for(int i=0; i < raw.length; i++) {
			if(raw[i] == Utils.LF) {
				firstLf = i;
				int end = i;
				if(raw[i-1] == Utils.CR) {
					end--;
				}
				content.header = Arrays.copyOf(raw, end);
				break;
			}
		}
		int currentRow = 0;
		int totalRow = content.size;
		int currentRowStart = firstLf + 1;
		int state = FAC;
		index.index[currentRow] = currentRowStart;
		for(int i=firstLf+1;i < raw.length && currentRow < totalRow; i++) {
			if(raw[i] == Utils.COMMA) {
				switch(state){
					case FAC:
						// Offsets are stored one past the comma, relative to the row start: for
						// row "A,B,12,..." this gives productTypePos 2, tradeCountPos 4 and
						// maturityPos 7.
						index.productTypePos[currentRow] = (short) (i+1-currentRowStart);
						state = TYPE;
						break;
					case TYPE:
						index.tradeCountPos[currentRow] = (short) (i+1-currentRowStart);
						state = TRADE;
						break;
					case TRADE:
						index.maturityPos[currentRow] = (short) (i+1-currentRowStart);
						state = MATURITY;
						// skip both maturity dates
						i += 10 + 1 + 10 + 1;
						break;
					default:System.out.println("parse error");	
				}
			}
			if(raw[i] == Utils.LF) {
				int currentRowEnd = i;
				if(raw[i-1] == Utils.CR) {
					currentRowEnd--;
				}
				int rowLen = currentRowEnd - currentRowStart;
				index.len[currentRow] = (short) rowLen;
				currentRow++;
				if(currentRow < totalRow) {
					currentRowStart = i + 1;
					state = FAC;
					index.index[currentRow] = currentRowStart;
				}
			}
		}
	}
}
