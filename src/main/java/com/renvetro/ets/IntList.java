/*
 * Growable int array with public storage and size; add and merge append, growing elements as
 * needed, and checkConflict prints each value that repeats an earlier one.
 */
package com.renvetro.ets;

import java.util.HashSet;
import java.util.Set;

//simulate ArrayList-int for light weight
public class IntList {
	final static int INIT_CAPACITY = 16;
	public int[] elements;
	
	public IntList(int capacity) {
		elements = new int[capacity];
	}
	
	/**
	 * Elements at index size and beyond are unused capacity.
	 */
	public int size = 0;
	
	public void add(int e) {
		ensureCapacity(size+1);
		elements[size] = e;
		size++;
	}
	
	public void merge(IntList target) {
		ensureCapacity(size+target.size);
		System.arraycopy(target.elements, 0, elements, size, target.size);
		size += target.size;
	}
	
	public void checkConflict() {
		Set<Integer> set = new HashSet<>();
		for(int i=0; i < size; i++) {
			if(set.contains(elements[i])) {
				System.out.println("conflict. " + elements[i]);
			} else {
				set.add(elements[i]);
			}
		}
	}
	
	private void ensureCapacity(int _size) {
		if(_size > this.elements.length){
			// Grows by half, e.g. 16 to 24, or straight to the needed size when that is larger; a
			// result past Integer.MAX_VALUE - 8 or overflowed to negative is clamped to
			// Integer.MAX_VALUE.
			int newCap = this.elements.length + (this.elements.length >> 1);
			newCap = Math.max(newCap, _size);
			if(newCap < 0 || newCap > (Integer.MAX_VALUE - 8)) {
				newCap = Integer.MAX_VALUE;
			}
			System.out.println("increase from  " + this.elements.length + " to " + newCap);
			int []newElements = new int[newCap];
			System.arraycopy(this.elements, 0, newElements, 0, this.elements.length);
			this.elements = newElements;
		}
	}
}
