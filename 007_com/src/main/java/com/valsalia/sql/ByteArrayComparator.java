package com.valsalia.sql;

import com.dorlafen.global.ArgumentUtil;

/**
 * Abstract class of the index definition that takes byte[] as basic
 * values to maintain indexes.
 */
public abstract class ByteArrayComparator extends IndexDefinition{

	public int compareRange(byte[] arr, int offset, int length, byte[] compared) {
		return ArgumentUtil.compare(arr, offset, length, compared);
	}

	public int compareFrom(byte[] comparable, int offset, byte[] compared) {
		return compareRange(comparable, offset, compared.length, compared);
	}

	/**
	 * The same reference, including two nulls, gives 0. A null sorts below any array as MIN_VALUE
	 * and above as MAX_VALUE. Otherwise o1 is compared over its full length against o2.
	 */
	public int compare(byte[] o1, byte[] o2) {
		if (o1 == o2)
			return 0;
		if (o1 == null)
			return Integer.MIN_VALUE;
		if (o2 == null)
			return Integer.MAX_VALUE;
		return this.compareRange(o1, 0, o1.length, o2);
	}
}
