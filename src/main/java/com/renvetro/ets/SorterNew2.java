package com.renvetro.ets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * Reads the whole CSV into memory and parses the header. It then groups rows in data by a hash of
 * the group columns, aggregates the other columns, compacts and sorts the groups, and writes one
 * line per group.
 */
public class SorterNew2 {

	// semantics of datatypes:0 string, 1 long, 2 datetime 3 int, 4 boolean
	byte columnCount = 6;
	

	static byte operatorType[] = new byte[8];
	// 1 ascending, -1 descending: colOrder per column, order per long slot as QuitSortNew reads it
	static byte colOrder[] = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1 };
	static byte order[] = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1 };

	static byte types[] = new byte[8];
	static byte longLength[] = new byte[] { 1, 2, 1, 1, 1, 1, 1, 1 };
	
	static byte colIndex[] = new byte[] { 0, 1, 3, 4, 5, 6, 7, 8 };
	
	static byte byteLength[] = new byte[8];
	static int recordCount = 11229331;
	static int blockSize = 300;
	static int blockCount = 10949;
	/**
	 * The overflow area is 10949 blocks of 300 slots, which is 3,284,700 slots placed after the
	 * recordCount primary slots.
	 */
	static int overflowCount = blockCount * blockSize;

	/**
	 * In each slot, [0] holds the key and aggregate longs and [1] holds one packed offset/length
	 * value per column.
	 */
	static long data[][][] = new long[recordCount + overflowCount][][];
	static HashMap<Long, long[][][]> map = new HashMap<Long, long[][][]>(100000);
	static Object writeLock = new Object();
	static boolean groupByIndex[] = new boolean[] { true, true, false, false, false };
	static byte moveIndexMap[] = new byte[128];
	static {
		// number of hash bits taken by each mask byte
		moveIndexMap[1] = 1;
		moveIndexMap[3] = 2;
		moveIndexMap[15] = 4;
		moveIndexMap[127] = 7;
	}
	// the hash mask of each group column, by column index
	static byte mask[][] = new byte[8][];
	byte iMask[] = new byte[] { 0, 0, 15, 15, 15, 15, 15, 15 };
	byte sMask[] = new byte[] { 127, 127, 127, 127, 127, 3, 3, 0, 0, 0,
			0, 0, 0, 0, 0, 0 };
	

	static int totalLongLen = 0;
	static int totalIndexLen = 8;
	static int currentRow = 0;

	public void call(File inputFile, File outputFile, File tempDir)
			throws Exception {
		
			long start = System.currentTimeMillis();			
			FileInputStream fi = new FileInputStream(inputFile);
			FileChannel fc = fi.getChannel();			
			// The cast requires the file size to fit in an int, because ByteBuffer.allocate takes
			// an int.
			int fileSize = (int) inputFile.length();
			ByteBuffer buffer = ByteBuffer.allocate(fileSize);
			
			fc.read(buffer);		
			long end = System.currentTimeMillis();
			System.out.println("Read:"+(end-start));
			start = System.currentTimeMillis();
			
			byte biData[] = buffer.array();
			biData = Utils.endLastLine(biData);
			fileSize = biData.length;



			int index = 0;

			int totalColumns = 0;
			int totalGroupLen=0;
			byte c;
			int hLen = 0;
			
			c = biData[index];
			int hCol = 0;
			int status = 0;
			int colStart = index;
			// header only needs to be read once
			while ((c = biData[index]) != '\n') {
				// status ==1 means the previous char is (
				if (status == 0 && c == '(')
					status = 1;				
				if (status == 1) {
					if (c == 'I' || c == 'L') {
						types[hCol] = 1;
						status = 2;
					}
					if (c == 'S') {
						types[hCol] = 0;
						status = 2;
					}
					if (c == 'D') {
						types[hCol] = 2;
						status = 2;
					}
				}
				if (status == 2 && c == '/') {
					status = 3;
				}
				if (status == 3) {
					if (c == 'G') {
						operatorType[hCol] = 'G';						
						if (types[hCol] == 1 || types[hCol] == 2) {
							mask[hCol] = iMask;
							totalGroupLen++;
						}
						if(types[hCol] == 0){
							mask[hCol] = sMask;
							totalGroupLen=totalGroupLen+2;
						}
						status = 4;
					}
					if (c == 'S') {
						operatorType[hCol] = 'S';
						if (types[hCol] == 1) {
							types[hCol] = 3;
						}
						status = 4;
					}
					// "MI" maps to 'M' (keep minimum) and "MA" maps to 'X' (keep maximum). Integer
					// columns under S, M, X or A switch to type 3, so they are parsed as numbers.
					if (c == 'M' && biData[index + 1] == 'I') {
						operatorType[hCol] = 'M';
						if (types[hCol] == 1) {
							types[hCol] = 3;
						}
						status = 4;
					}
					if (c == 'M' && biData[index + 1] == 'A') {
						operatorType[hCol] = 'X';
						if (types[hCol] == 1) {
							types[hCol] = 3;
						}
						status = 4;
					}
					if (c == 'A') {
						operatorType[hCol] = 'A';
						if (types[hCol] == 1) {
							types[hCol] = 3;
						}
						status = 4;
					}
				}
				if (status == 4 && c == '/') {
					status = 5;
				}
				if (status == 5 && c == ' ' && biData[index + 1] == 'D') {
					colOrder[hCol] = -1;
				}						
				if (c == ')') {
					hCol++;
					status = 0;
				}
				
				index++;
			}
			totalColumns = hCol;
			byte tmpIndex = 0;
			// Strings and 'A' columns take two longs each, and everything else takes one. Group
			// columns get offsets first. For example, a string group, a long group and an int sum
			// give colIndex 0, 2, 3 and totalLongLen 4.
			for (int i = 0; i < totalColumns; i++) {
				if (types[i] == 0) {//S;
					longLength[i] = 2;
					if(operatorType[i]=='G'){
						colIndex[i] = tmpIndex;
						tmpIndex+=2;	
					}
											
				}else{
					if (operatorType[i] == 'A') {
						longLength[i] = 2;
					} else {
						longLength[i] = 1;
					}
					if(operatorType[i]=='G'){
						colIndex[i] = tmpIndex;
						tmpIndex++;	
					}
					
				}
				
				if (operatorType[i] == 'G' && colOrder[i] == -1) {
					for (int k = colIndex[i]; k < colIndex[i] + longLength[i]; k++) {
						order[k] = -1;
					}
				}
				totalLongLen += longLength[i];
				byteLength[i] = (byte) (8 * longLength[i]);
			}
			// Non-group columns come after all group columns, so the first totalGroupLen longs
			// form the key used by the table and the sort.
			for(int i=0;i<totalColumns;i++){
				if(operatorType[i]!='G'){
					colIndex[i]=tmpIndex;
					tmpIndex+=longLength[i];
				}
			}
			
			index++;// ignore '\n'

			int col = 0;
			hLen=index;
			colStart = index;
			byte[] tempData = new byte[32];
			byte[] clearData = new byte[32];
			int length = 0;
			long hashcode=0;
			byte hashIndex = 63;
			
			long[] tmpLongData = new long[totalLongLen];
			long[] tmpLongIndex = new long[totalColumns];
			int iHash =0;
			int r =0;
			int groupCount=0;
			
			while (index < fileSize) {
				c = biData[index];
				if (c == '\n') {
					// Masks past 63 bits wrap round and can set the sign bit, which no slot index has.
					hashcode &= Long.MAX_VALUE;
					iHash = (int)(hashcode % recordCount);
					if(data[iHash]!=null){
						long tmpD[][] = null;
						r = 0;
						// The stored row belongs to the same group only if its first totalGroupLen
						// longs all match.
						for(int i = 0;i<totalGroupLen;i++){
							if(data[iHash][0][i]!=tmpLongData[i]){
								r = 1;
								break;
							}
						}
						if(r!=0){
							// On a mismatch, the probe walks the overflow area from the block chosen
							// by hashcode%blockCount on, into the next blocks when it is full. A
							// matching slot is merged into, and the first empty slot receives the
							// new group.
							int overFlowNum = (int)(hashcode%blockCount);
							
							int j=0;
							for(;recordCount+overFlowNum*blockSize+j<data.length;j++){
								if(data[recordCount+overFlowNum*blockSize+j]!=null){
									
									r=0;
									for(int i = 0;i<totalGroupLen;i++){
										if(data[recordCount+overFlowNum*blockSize+j][0][i]!=tmpLongData[i]){
											r=1;
											break;
										}
									}
									if(r==0){
										tmpD = data[recordCount+overFlowNum*blockSize+j];
										break;
									}
									continue;
								}
								groupCount++;
								data[recordCount+overFlowNum*blockSize+j]=new long[2][];
								data[recordCount+overFlowNum*blockSize+j][0]=tmpLongData;
								data[recordCount+overFlowNum*blockSize+j][1]=tmpLongIndex;
								break;
							}
							// If every slot from the block to the end holds other groups, the row
							// is not stored and only this message is printed.
							if(recordCount+overFlowNum*blockSize+j==data.length)
								System.out.println("over flow :"+overFlowNum);
						}else
							tmpD = data[iHash];
						
					
						if(tmpD!=null){
							// M keeps the smaller value and X the larger, comparing longLength[j]
							// longs in order. S, A and C add.
							for(int j=0;j<operatorType.length;j++){
								if(operatorType[j]=='M'){
									r = 0;
									for(int i=0;i<longLength[j];i++){
										if(tmpLongData[colIndex[j]+i]>tmpD[0][colIndex[j]+i]){
											r=1;
											break;
										}else if(tmpLongData[colIndex[j]+i]<tmpD[0][colIndex[j]+i]){
											r=-1;
											break;
										}
									}
									if(r<0){
										for(int i=0;i<longLength[j];i++){
											tmpD[0][colIndex[j]+i]=tmpLongData[colIndex[j]+i];
										}
									}else{
										tmpLongIndex[j]=tmpD[1][j];
									}
								}
								if(operatorType[j]=='X'){
									r = 0;
									for(int i=0;i<longLength[j];i++){
										if(tmpLongData[colIndex[j]+i]>tmpD[0][colIndex[j]+i]){
											r=1;
											break;
										}else if(tmpLongData[colIndex[j]+i]<tmpD[0][colIndex[j]+i]){
											r=-1;
											break;
										}
									}
									if(r>0){
										for(int i=0;i<longLength[j];i++){
											tmpD[0][colIndex[j]+i]=tmpLongData[colIndex[j]+i];
										}
									}else{
										tmpLongIndex[j]=tmpD[1][j];
									}
								}
								if(operatorType[j]=='S'){
									tmpD[0][colIndex[j]]=tmpD[0][colIndex[j]]+tmpLongData[colIndex[j]];
								}
								if(operatorType[j]=='A'){
									tmpD[0][colIndex[j]]=tmpD[0][colIndex[j]]+tmpLongData[colIndex[j]];
									tmpD[0][colIndex[j]+1]=tmpD[0][colIndex[j]+1]+tmpLongData[colIndex[j]+1];
								}
								if(operatorType[j]=='C'){
									tmpD[0][colIndex[j]]=tmpD[0][colIndex[j]]+tmpLongData[colIndex[j]];
								}
							}								
							// Output positions for the group come from the last row merged into
							// it, but M and X columns keep the position of the row whose value is
							// kept.
							tmpD[1]=tmpLongIndex;	
						}																
					}
					else{
						// Every new group stored is counted, whether in the primary area or the
						// overflow area.
						groupCount++;
						data[iHash]=new long[2][];
						data[iHash][0]=tmpLongData;
						data[iHash][1] = tmpLongIndex;
					}
					// Fresh arrays are needed for every row because stored slots keep references
					// to the old ones.
					tmpLongData= new long[totalLongLen];
					tmpLongIndex = new long[totalColumns];
					
					colStart = index + 1;
					col = 0;
					length = 0;
					hashcode =0;
					hashIndex = 63;

				} else if (c == ',' || c == '\r') {
					byte type = types[col];
					int diffLen;
					long lData = 0;
					// only string is not aligned right way; a number (type 3) is read whole from
					// biData, and a longer string or integer key makes the copy throw
					diffLen = byteLength[col] - length;
					if (type == 0 || type == 4) {
						System.arraycopy(biData, colStart, tempData, 0, length);
						System.arraycopy(clearData, 0, tempData, length, diffLen);//fill
					}
					if (type == 1) {
						System.arraycopy(clearData, 0, tempData, 0, diffLen);//fill
						System.arraycopy(biData, colStart, tempData, diffLen,
								length);
					}
					if (type == 2) {
						// Text of the form "ab/cd/efgh" is reordered into the eight bytes
						// "efghabcd".
						System.arraycopy(biData, colStart + 6, tempData, 0, 4);
						System.arraycopy(biData, colStart, tempData, 4, 2);
						System.arraycopy(biData, colStart + 3, tempData, 6, 2);
					}
					if (type == 3) {
						lData = 0l;
						int sign = 1;
						int k = 0;
						if (biData[colStart] == '-') {
							sign = -1;
							k++;
							
						}
						for (; k < length; k++) {
							// Each step multiplies by ten (x<<3 plus x<<1) and adds the digit's
							// low nibble. For "-42" the value goes 4, then 42, and the sign makes
							// it -42.
							lData = (lData << 3) + (lData << 1)
									+ ((biData[colStart + k]) & (0b1111));
						}
						lData = sign * lData;
						

					}
					if (type == 0 || type == 1 || type == 2) {
							for(int i=0;i<longLength[col];i++){
							// Packs eight bytes big-endian into each long.
							tmpLongData[colIndex[col]+i] =
											((long)(tempData[i*8+0]&0xFF) << 56) |
											((long)(tempData[i*8+1]&0xFF) << 48) |
											((long)(tempData[i*8+2]&0xFF) << 40) |
											((long)(tempData[i*8+3]&0xFF) << 32) |
											((long)(tempData[i*8+4]&0xFF) << 24) |
											((long)(tempData[i*8+5]&0xFF) << 16) |
											((long)(tempData[i*8+6]&0xFF) << 8)  |
											((long)(tempData[i*8+7]&0xFF));
									
							}
											
					}
					if (type == 3) {
						tmpLongData[colIndex[col]] = lData;
					}
					if(operatorType[col]=='A'||operatorType[col]=='C'){
						// the row count goes in the column's last long, after an A column's sum
						tmpLongData[colIndex[col]+longLength[col]-1] = 1;
					}
					if (operatorType[col] == 'G') {
						// Each mask byte keeps the low bits of the matching field byte and places
						// them below the previous ones, starting under bit 63. moveIndexMap gives
						// the width, so 127 takes 7 bits (56..62).
						byte []tempMask = mask[col];
						for(byte i=0;i<tempMask.length;++i){
							hashIndex = (byte) (hashIndex-moveIndexMap[tempMask[i]]);
							hashcode |=(long)( tempMask[i]& tempData[i])<<hashIndex;						
						}
						
										
					}
					if (operatorType[col] == 'G'||operatorType[col]=='N'||operatorType[col]=='M'||operatorType[col]=='X') {
						// The high 32 bits hold the field's start offset and the low 32 bits hold
						// its length. A nonzero entry is written back as the raw bytes.
						tmpLongIndex[col] = tmpLongIndex[col] | (long) colStart << 32;
						tmpLongIndex[col] = tmpLongIndex[col] | (long) length;
						                    
					} 
					colStart = index + 1;
					length = 0;
					col++;
				} else
					length++;
				
				index++;

			}
			System.out.println(groupCount);

			//ready for sort

			int low = 0;
			int high = data.length-1;
			// Moves non-null slots from the end into null slots at the front, so that
			// data[0..high] holds every group.
			while (low<high) {
				while (data[low] != null && low < high) low++;
				while (high >= 0 && data[high] == null) high--;
				if (low < high) {
					data[low] = data[high];
					data[high] = null;
				}
			}
			
			
		
			
			// A threshold of high/10 (at least 2) makes concurrentSort hand ranges to the pool.
			QuitSortNew ts = new QuitSortNew(10,high/10, order);

			ts.concurrentSort(data, 0, high, 0, totalGroupLen);
			
			
			//out put
			int len = high+1;
			FileOutputStream fos = new FileOutputStream(outputFile);
			FileChannel foc = fos.getChannel();			
			// The buffer is flushed when fewer than 256 bytes remain after a row, so each row must
			// fit in that margin.
			final ByteBuffer writeBuffer = ByteBuffer.allocateDirect(0x2000);
			writeBuffer.clear();
			writeBuffer.put(biData,0,hLen);
			byte[] lineEnd  = new byte[]{'\r','\n'};
			for (int i = 0; i < len; i++) {
				for (int j = 0; j < totalColumns; j++) {			
					if (data[i][1][j] != 0) {
						writeBuffer.put(biData,(int)(data[i][1][j] >> 32),(int)(data[i][1][j] & 0xffffffffL));
						writeBuffer.put((byte)',');
						continue;
					}
					if ((types[j] == 3 && (operatorType[j] == 'M' || operatorType[j] == 'X' || operatorType[j] == 'S'))) {
						writeBuffer.put((data[i][0][colIndex[j]]+"").getBytes());
						writeBuffer.put((byte)',');
					}
					if (operatorType[j] == 'A') {
						writeBuffer.put((data[i][0][colIndex[j]] / data[i][0][colIndex[j]+1]+"").getBytes());
						writeBuffer.put((byte)',');
					}
				}
				// replace last ',' to '\r\n'
				writeBuffer.position(writeBuffer.position() - 1);
				writeBuffer.put(lineEnd);
				if(writeBuffer.remaining()<256){
					writeBuffer.flip();
					foc.write(writeBuffer);
					writeBuffer.clear();
				}
				
			}
			writeBuffer.flip();
			foc.write(writeBuffer);
			fos.close();
			
			fi.close();
	}

	public static void main(String[] args) throws Exception {
		long start = System.currentTimeMillis();
		 new SorterNew2().call(new File("input.csv"),
		 new File("output.csv"), null);
		 long end = System.currentTimeMillis();
			
			System.out.println("Total:"+(end-start));

	}

}
