/*
 * Joins several arrays into one new array, keeping the order of the arguments.
 */
package com.norvolin.wirelessmonitor;

import java.lang.reflect.Array;

public class ArraysUtil {

	/**
	 * 相同规格的数组合并成一个
	 * @param arrays
	 * @return T[]
	 */
	public static <T> T[] arrayMerge(T[]... arrays) {
		int count = 0;
		for (T[] array : arrays) {
			count += array.length;
		}
		// The element type comes from the first array's first element, which must exist and be
		// non-null; merging [a,b] with [c] gives an array of length 3.
		@SuppressWarnings("unchecked")
		T[] mergedArray = (T[]) Array.newInstance(arrays[0][0].getClass(), count);

		int start = 0;
		for (T[] array : arrays) {
			System.arraycopy(array, 0, mergedArray, start, array.length);
			start += array.length;
		}

		return mergedArray;
	}
}
