package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;


/**
 * A key with the row numbers stored under it, kept in key order by SortedCounter.
 */
public abstract class CountedKey {
	Object key;

	protected CountedKey(Object key) {
		this.key = key;
	}

	public abstract void add(int row);

	public abstract void subtract(int row);

	/**
	 * Orders this key against value: null first, numbers by value, bytes unsigned (Integer.MAX_VALUE
	 * when value is a shorter start of the key), else by their own order.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compareTo(Object value) {
		if (key == value)
			return 0;
		if (key == null)
			return -1;
		if (value == null)
			return 1;
		if (key instanceof byte[] && value instanceof byte[])
			return ByteArrayUtil.compare((byte[]) key, 0, ((byte[]) key).length, (byte[]) value);
		if (key instanceof Number && value instanceof Number)
			return Double.compare(((Number) key).doubleValue(), ((Number) value).doubleValue());
		return ((Comparable) key).compareTo(value);
	}
}
