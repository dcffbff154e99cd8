package com.renvetro.ets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class SorterNoMultiThread{
	byte columnCount = 6;
	//'G' group by,'S' sum,'M' min,'X' max,'A' average
	static byte[] operatorType = new byte[8];
	//1:ascending -1:descending per column
	static byte[] colOrder = new byte[]{1,1,1,1,1,1,1,1};
	//1:ascending -1:descending per long slot
	static byte[] order = new byte[]{1,1,1,1,1,1,1,1};
	//0:String 1:INT/LONG 2:DATE 3:parsed number
	static byte[] types = new byte[8];
	//number of long
	static byte[] longLength = new byte[]{1,2,1,1,1,1,1,1};
	static byte[] colIndex = new byte[]{0,1,3,4,5,6,7,8};
	static byte[] byteLength = new byte[8];
	static int recordCount =2807303;
	static int blockSize = 200;
	static int blockCount = 87719;
	static int overflowCount=blockCount*blockSize;
	
	static long[][][] data = new long[recordCount+overflowCount][][];
	static Object writeLock = new Object();
	static boolean[] groupByIndex = new boolean[]{true,true,false,false,false};
	
	static byte[] moveIndexMap = new byte[128];
	static{
		moveIndexMap[1] = 1;
		moveIndexMap[3] = 2;
		moveIndexMap[15] = 4;			
		moveIndexMap[127] = 7;
	}
	static byte[] fullOne = new byte[32];
	static{
		for(int i=0;i<32;i++){
			fullOne[i] = 127;
		}
	}
	
	
	//hash mask of each group-by column, by column index
	static byte[][] mask = new byte[8][];
	byte[] iMask = new byte[]{0,0,15,15,15,15,15,15};
	byte[] sMask = new byte[]{127,127,127,127,127,3,3,0,0,0,0,0,0,0,0,0};
	static int totalLongLen=0;
	static int totalIndexLen=8;
	static int currentRow = 0;
	public void call(File inputFile,File outputFile,File tempDir) throws Exception {
		//not thread safe
		long start = System.currentTimeMillis();
		FileInputStream fi = new FileInputStream(inputFile);
		FileChannel fc = fi.getChannel();
		int fileSize = (int)inputFile.length();
		
		ByteBuffer buffer = ByteBuffer.allocate(fileSize);
		fc.read(buffer);
		long end = System.currentTimeMillis();
		System.out.println("Read:"+(end-start));
		start = System.currentTimeMillis();
		byte[] biData = buffer.array();
		biData = Utils.endLastLine(biData);
		fileSize = biData.length;
		int index = 0;
		int totalColumns = 0;
		int totalGroupLen=0;
		int hLen=0;
			byte c = biData[index];
			int hCol = 0;
			int status = 0;
		
			while(c!='\n'){
				if(status==0&&c=='('){
					status = 1;
				}
				if(status==1){
					if(c=='I'||c =='L'){
						types[hCol] = 1;
						status = 2;
					}
					if(c=='S'){
						types[hCol] = 0;
						status = 2;
					}
					if(c=='D'){
						types[hCol] = 2;
						status = 2;
					}
					
					
				}
				if(status==2&&c=='/'){
					status = 3;
				}
				if(status==3){
					if(c=='G'){
						operatorType[hCol] = 'G';
						if(types[hCol]==1||types[hCol]==2){
							mask[hCol] = iMask;
							totalGroupLen +=1;
						}
						if(types[hCol]==0){
							mask[hCol] = sMask;
							totalGroupLen +=2;
						}
						status = 4;
					}
					if(c=='S'){
						operatorType[hCol] = 'S';
						if(types[hCol]==1){
							types[hCol] = 3;
						}
						status = 4;
					}
					if(c=='M'&&biData[index+1]=='I'){
						operatorType[hCol] = 'M';
						if(types[hCol]==1){
							types[hCol] = 3;
						}
						status = 4;
					}
					if(c=='M'&&biData[index+1]=='A'){
						operatorType[hCol] = 'X';
						if(types[hCol]==1){
							types[hCol] = 3;
						}
						status = 4;
					}
					if(c=='A'){
						operatorType[hCol] = 'A';
						if(types[hCol]==1){
							types[hCol] = 3;
						}
						status = 4;
					}
				}
				if(status==4&&c=='/'){
					status=5;
				}
				if(status==5&&c==' '&&biData[index+1]=='D'){
					colOrder[hCol] = -1;
				}
				if(c==')'){
					hCol++;
					status=0;
				}
				c = biData[++index];
			}
			totalColumns = hCol;
			
			byte tmpIndex = 0;
			for(int i=0;i<totalColumns;i++){
				if(types[i]==0){
					longLength[i] =2;
					if(operatorType[i]=='G'){
						colIndex[i] = tmpIndex;
						if(colOrder[i]==-1){
							for(int k = colIndex[i];k<colIndex[i]+longLength[i];k++){
								order[k] = -1;
							}
						}
						tmpIndex += 2;
					}
				}else{
					if(operatorType[i]=='A'){
						longLength[i] = 2;
					}else{
						longLength[i] = 1;
					}		
					if(operatorType[i]=='G'){
						colIndex[i] = tmpIndex;
						if(colOrder[i]==-1){
							for(int k = colIndex[i];k<colIndex[i]+longLength[i];k++){
								order[k] = -1;
							}
						}
						tmpIndex++;
					}				
				}
				
				totalLongLen += longLength[i];
				byteLength[i] = (byte) (8*longLength[i]);				
			}
			for(int i=0;i<totalColumns;i++){
				if(operatorType[i]!='G'){
					colIndex[i] = tmpIndex;
					tmpIndex +=longLength[i];
				}
			}
			
			index++;
			int col = 0;
			hLen=index;
			int colStart = index;
			byte[] tempData = new byte[32];
			byte[] clearData = new byte[32];
			int length = 0;
			long hashcode = 0;
			byte hashIndex = 63;
			long[] tmpLongData = new long[totalLongLen];
			long[] tmpLongIndex = new long[totalColumns];
			int iHash = 0;
			int groupCount=0;
		
			while(index<fileSize){
				c = biData[index];
				if(c=='\n'){
					//put content
					//masks past 63 bits wrap round and can set the sign bit, which no slot index has
					hashcode &= Long.MAX_VALUE;
					iHash = (int) (hashcode % SorterNoMultiThread.recordCount);
					if(SorterNoMultiThread.data[iHash]!=null){
						long[][] temp = null;
						int r=0;
						for(int i=0;i<totalGroupLen;i++){
							if(SorterNoMultiThread.data[iHash][0][i]!=tmpLongData[i]){
								r=1;
								break;
							}
						}
						if(r!=0){//!= need over flow
							int overFlowNum = (int) (hashcode % SorterNoMultiThread.blockCount);
							//a full block hands on to the next ones
							int j=0;
							for(;recordCount+overFlowNum*blockSize+j<data.length;j++){
								if(SorterNoMultiThread.data[recordCount+overFlowNum*blockSize+j]!=null){
									r=0;
									for(int i=0;i<totalGroupLen;i++){
										if(SorterNoMultiThread.data[recordCount+overFlowNum*blockSize+j][0][i]!=tmpLongData[i]){
											r=1;
											break;
										}
									}
									if(r==0){
										temp = SorterNoMultiThread.data[recordCount+overFlowNum*blockSize+j];
										break;
									}
									
								}else{
									groupCount++;
									SorterNoMultiThread.data[recordCount+overFlowNum*blockSize+j] = new long[2][];
									SorterNoMultiThread.data[recordCount+overFlowNum*blockSize+j][0] = tmpLongData;
									SorterNoMultiThread.data[recordCount+overFlowNum*blockSize+j][1] = tmpLongIndex;
									break;
								}
							}
							if(recordCount+overFlowNum*blockSize+j==data.length){
								System.out.println("over flow :"+overFlowNum);
							}
						}else{
							temp = SorterNoMultiThread.data[iHash];
						}
						
						if(temp!=null){
							for(int j=0;j<totalColumns;j++){
								if(operatorType[j]=='M'){
									r = 0;
									for(int i =0;i<longLength[j];i++){
										if(tmpLongData[colIndex[j]+i]<temp[0][colIndex[j]+i]){
											r = -1;
											break;
										}else if(tmpLongData[colIndex[j]+i]>temp[0][colIndex[j]+i]){
											r = 1;
											break;
										}
									}
									if(r<0){
										for(int i =0;i<longLength[j];i++){
											temp[0][colIndex[j]+i] = tmpLongData[colIndex[j]+i];
										}
									}else{
										tmpLongIndex[j] = temp[1][j];
									}
								}
								if(operatorType[j]=='X'){
									r = 0;
									for(int i =0;i<longLength[j];i++){
										if(tmpLongData[colIndex[j]+i]>temp[0][colIndex[j]+i]){
											r = 1;
											break;
										}else if(tmpLongData[colIndex[j]+i]<temp[0][colIndex[j]+i]){
											r = -1;
											break;
										}
									}
									if(r>0){
										for(int i =0;i<longLength[j];i++){
											temp[0][colIndex[j]+i] = tmpLongData[colIndex[j]+i];
										}
									}else{
										tmpLongIndex[j] = temp[1][j];
									}
								}
								if(operatorType[j]=='S'){
									temp[0][colIndex[j]] += tmpLongData[colIndex[j]];
								}
								if(operatorType[j]=='A'){
									temp[0][colIndex[j]] += tmpLongData[colIndex[j]];
									temp[0][colIndex[j]+1] += tmpLongData[colIndex[j]+1];
								}
								if(operatorType[j]=='C'){
									temp[0][colIndex[j]] += tmpLongData[colIndex[j]];
								}	
							}
							temp[1] = tmpLongIndex;//index
						}
						
					}else{
						groupCount++;
						SorterNoMultiThread.data[iHash] = new long[2][];
						SorterNoMultiThread.data[iHash][0] = tmpLongData;
						SorterNoMultiThread.data[iHash][1] = tmpLongIndex;
					}
					
					tmpLongData = new long[totalLongLen];
					tmpLongIndex = new long[totalColumns];
					colStart = index+1;
					col =0;
					length = 0;
					hashcode = 0;
					hashIndex = 63;
				}else if(c==','||c=='\r'){
					byte type = types[col];
					long lData = 0;
					//a number (type 3) is read whole from biData; a longer string or integer key
					//makes the copy throw
					int diffLen = byteLength[col]-length;
					if(type==0||type==4){
						System.arraycopy(biData, colStart, tempData, 0, length);
						System.arraycopy(clearData, 0, tempData, length, diffLen);
					}
					if(type==1){
						System.arraycopy(clearData, 0, tempData, 0, diffLen);
						System.arraycopy(biData, colStart, tempData, diffLen, length);
					}
					if(type==2){
						System.arraycopy(biData, colStart+6, tempData, 0, 4);
						System.arraycopy(biData, colStart, tempData, 4, 2);
						System.arraycopy(biData, colStart+3, tempData, 6, 2);
					}
					if(type==3){
						lData = 0;
						int sign=1;
						int k =0;
						if(biData[colStart]=='-'){
							sign=-1;
							k++;
						}
						for(;k<length;k++){
							lData = (lData<<3)+(lData<<1)+(biData[colStart+k]&0XF);
						}
						lData = sign*lData;
					}
					if(type==0||type==1||type==2){
						for(int i=0;i<longLength[col];i++)
						{
							int off = i*8;
							tmpLongData[colIndex[col]+i]=((long)(tempData[off+0]&0xFF) << 56)|
														((long)(tempData[off+1]&0xFF) << 48)|
														((long)(tempData[off+2]&0xFF) << 40)|
														((long)(tempData[off+3]&0xFF) << 32)|
														((long)(tempData[off+4]&0xFF) << 24)|
														((long)(tempData[off+5]&0xFF) << 16)|
														((long)(tempData[off+6]&0xFF) << 8)|
														((long)(tempData[off+7]&0xFF));
							
														
						}
					}
					if(type==3){
						tmpLongData[colIndex[col]] = lData;
					}
					if(operatorType[col]=='A'||operatorType[col]=='C'){
						// the row count goes in the column's last long, after an A column's sum
						tmpLongData[colIndex[col]+longLength[col]-1] = 1;
					}
					if(operatorType[col]=='G'){
						//pack the masked bytes of the group-by column into the hash
						byte[] tempMask = mask[col];
						for(byte i = 0;i<tempMask.length;i++){
							hashIndex -= moveIndexMap[tempMask[i]];
							hashcode |= (long)(tempMask[i]&tempData[i])<<hashIndex;
						}
						
						
					}
					if(operatorType[col]=='G'||operatorType[col]=='N'||operatorType[col]=='M'||operatorType[col]=='X'){
						tmpLongIndex[col] |= ((long)colStart<<32);
						tmpLongIndex[col] |= length;
					}
					
					colStart = index+1;
					length = 0;
					col++;
				}else{
					length++;
					
				}
				index++;
				
			}
			System.out.println(groupCount);
			
		end = System.currentTimeMillis();
		System.out.println("Decode:"+(end-start));
		start = System.currentTimeMillis();
	
		int low = 0;
		int high = data.length-1;
		while(low < high)
        {
            /*找到从前往后第一个空位*/
            while( data[low] !=null && low<high)
            {
            	low++;
            }
 
            /*找到从后往前第一个不为空的数据*/
            while( high >= 0 && data[high] == null )
            {
            	high--;
            }
 
            if (low < high)//如果low仍小于high,则交换，否则退出循环
            	{
            		data[low] = data[high];
                	data[high] = null;
            	}
        }
		end = System.currentTimeMillis();
		System.out.println("Reconstruct:"+(end-start));
		start = System.currentTimeMillis();
		new QuitSortNew(10,high/10,order).concurrentSort(data, 0, high, 0, totalGroupLen);
		
		end = System.currentTimeMillis();
		System.out.println("Sort:"+(end-start));
		start = System.currentTimeMillis();
		int len = high+1;
		FileOutputStream fos = new FileOutputStream(outputFile);
		FileChannel foc = fos.getChannel();
		ByteBuffer writeBuffer = ByteBuffer.allocateDirect(8192);
		writeBuffer.clear();
		writeBuffer.put(biData,0,hLen);
		byte[] lineEnd = new byte[]{'\r','\n'};
	
		for(int i=0;i<len;i++){
			for(int j=0;j<totalColumns;j++){
				if(data[i][1][j]!=0){
					writeBuffer.put(biData,(int)(data[i][1][j]>>32),(int)(0x00000000ffffffff & data[i][1][j]));
					writeBuffer.put((byte)',');
				}else{
					if(types[j]==3&&(operatorType[j]=='M'||operatorType[j]=='X'||operatorType[j]=='S')){
						writeBuffer.put((data[i][0][colIndex[j]]+"").getBytes());
						writeBuffer.put((byte)',');
					}
					if(operatorType[j]=='A'){
						writeBuffer.put((data[i][0][colIndex[j]]/data[i][0][colIndex[j]+1]+"").getBytes());
						writeBuffer.put((byte)',');
					}
				}
			}
			
			writeBuffer.position(writeBuffer.position()-1);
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
		end = System.currentTimeMillis();
		System.out.println("Write:"+(end-start));
		start = System.currentTimeMillis();

	}
	
	public static void main(String[] args) throws Exception{
		long start = System.currentTimeMillis();
		new SorterNoMultiThread().call(new File("input.csv"), new File("output.csv"), null);
		long end = System.currentTimeMillis();
		System.out.println("Total:"+(end-start));
	}
}
