/*
 * Holds the input bytes, the header and a per-row Index; write needs Parser to have filled index,
 * then emits each row ending in CR LF.
 */
package com.renvetro.ets;

import java.io.IOException;

public class Content {
	public byte[] raw;
	public byte[] header;
	public Index index;
	public int size;
	
	public void write(Writer writer) throws IOException {
		byte[] CRLF = new byte[2]; 
		CRLF[0] = Utils.CR;
		CRLF[1] = Utils.LF;
		for(int i=0; i<size; i++){
			int start = index.index[i];
			int len = index.len[i];
			writer.write(raw, start, len);
			writer.write(CRLF, 0, 2);
		}
	}
}
