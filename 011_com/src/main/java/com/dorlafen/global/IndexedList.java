package com.dorlafen.global;

public interface IndexedList extends ByteValue {
	/**
	 * Callers read with increasing i until Sentinels.END comes back.
	 */
	Object getLong(long i);
	
	Object peek();
	void add(Object value);
	void insert(int index, Object value);
	Object replace(int index, Object value);
	void set(int index, Object value);
	int removeObject(Object key);
	int size();
	void clear();
}
