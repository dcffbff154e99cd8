/*
 * Buffered file output: write copies bytes into a SIZE-byte array, flush moves them through a
 * direct buffer to the channel, and close flushes whatever remains before closing the stream and
 * channel.
 */
package com.renvetro.ets;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class Writer implements Closeable {
	
	final static int SIZE = 512*1024;
	FileOutputStream ios;
	FileChannel channel;
	ByteBuffer directBuffer;
	byte[] writeBuffer;
	int writeCount = 0;
	
	public Writer(File out) throws FileNotFoundException {
		this.ios = new FileOutputStream(out);
		this.channel = ios.getChannel();
		directBuffer = ByteBuffer.allocateDirect(SIZE);
		directBuffer.clear();
		writeBuffer = new byte[SIZE]; 
	}
	
	public void write(String s) throws IOException {
		byte[] buff = s.getBytes();
		write(buff, 0, buff.length);
	}
	
	public void write(byte[] buff, int shift, int len) throws IOException {
		// Flushes first when the bytes would not fit, e.g. 500 KiB buffered plus a 20 KiB write;
		// one call's len must itself fit in SIZE.
		if(writeCount + len > SIZE) {
			flush();
		}
		System.arraycopy(buff, shift, writeBuffer, writeCount, len);
		writeCount += len;
	}
	
	private void flush() throws IOException {
		directBuffer.put(writeBuffer, 0, writeCount);
		directBuffer.flip();
		// A channel write may take only part of the buffer, so it repeats until all is written.
		while(directBuffer.hasRemaining()) {
			channel.write(directBuffer);
		}
		directBuffer.clear();
		writeCount = 0;
	}

	@Override
	public void close() throws IOException {
		try {
			flush();
		} finally {
			if(ios != null) {
				ios.close();
			}
			if(channel != null) {
				channel.close();
			}
		}
	}
}
