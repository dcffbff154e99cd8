/*
 * Loads a whole file into one byte array through a fixed direct buffer and counts its rows on the
 * way, so Parser can size Index before parsing.
 */
package com.renvetro.ets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class Reader {
	
	final static int SIZE = 512*1024;

	//reads the file in SIZE chunks and
	// counts the line feeds
	public static Content read(File in) throws IOException {
		Content content = new Content();
		try(FileInputStream fis = new FileInputStream(in);
				FileChannel channel = fis.getChannel();) {
			long fileSize = channel.size();
			content.raw = new byte[(int) fileSize];
			byte[] readBuffer = content.raw;
			ByteBuffer directBuffer = ByteBuffer.allocateDirect(SIZE);
			int readCount=0;
			int totalReadCount=0;
			int totalRowCount=0;
			while((readCount = channel.read(directBuffer)) != -1) {
				if(readCount == 0) 
					continue;
				// Resetting position and limit exposes just the bytes read this time, which are
				// copied into raw at totalReadCount.
				directBuffer.position(0);
				directBuffer.limit(readCount);
				if(directBuffer.hasRemaining()) {
					directBuffer.get(readBuffer, totalReadCount, readCount);
					int end = totalReadCount + readCount;
					//line feed?
					for(int i=totalReadCount; i < end; i++) {
						if(readBuffer[i] == Utils.LF) {
							totalRowCount++;
							// After each line feed the scan jumps 22 further bytes (two dates and
							// their commas), so a line feed inside that stretch is not counted.
							i+=10 + 1 + 10 + 1;
						}
					}
					totalReadCount += readCount;
				}
				directBuffer.clear();
			}
			// The header line's line feed is not a data row: header plus 3 rows gives 4 line feeds
			// and size 3.
			content.size = totalRowCount-1;//ignore header
		}
		return content;
	}
}
