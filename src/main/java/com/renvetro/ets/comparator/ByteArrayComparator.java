package com.renvetro.ets.comparator;

import java.util.Comparator;

/**
 * Comparator to compare byte array. The first arrays are compared by length,
 * then byte by byte; the second arrays are compared in descending order.
 */
public class ByteArrayComparator implements Comparator<byte[][]> {

	@Override
	public int compare(byte[][] e1, byte[][] e2) {

		//compare first byte array by length
		int r1 = e1[0].length - e2[0].length;

		if (r1 != 0) {
			return r1;
		} else {
			// two empty first arrays are equal, and the second arrays decide
			int r2 = e1[0].length == 0 ? 0 : compareByteArrayWithSameLength(e1[0], e2[0], 0);

			if (r2 != 0) {
				return r2;
			} else {
				//compare second byte array
				return compareByteArrayDesc(e1[1], e2[1]);
			}
		}

	}

	/**
	 * Simple recursive method to compare byte array with same length.
	 * 
	 * @param b1
	 * @param b2
	 * @param index
	 * @return ( <0 | 0 | >0 ) (negative, equal, or positive respectively)
	 */
	private int compareByteArrayWithSameLength(byte[]  b1, byte[] b2, int index) {

		// Bytes are signed, so the difference lies between -255 and 255 and (byte) 0x80, which is
		// -128, orders before 1.
		int r = b1[index] - b2[index];

		if (r != 0) {
			return r;
		} else {
			if (index != b1.length - 1) {
				return compareByteArrayWithSameLength(b1,b2, index + 1);
			} else {
				return 0;
			}
		}
	}

	/**
	 * Compares two byte arrays in descending order; on a common prefix the
	 * longer array comes first.
	 */
	private int compareByteArrayDesc(byte[] b1, byte[] b2) {
		
		int j = 0;
		
		for(int i = 0; i< b1.length && j<b2.length; i++,j++){
			// Subtracting b1 from b2 reverses the order, giving the descending result.
			int  r = b2[i]-b1[j] ;
			if(r != 0)
				return r;
		} 
		
		// Comparing {1, 2} with {1} returns 1 - 2 = -1, so the longer array comes first.
		return b2.length- b1.length;
	}
}
