/*
 * Keeps two parallel lists, indexes and values, under one key. The constructor adds a first pair
 * and addEntry appends more, so both lists always have the same length.
 */
package com.valsalia.sql;

class IndexedValueList {
	protected Object key;
	protected com.valsalia.global.IntList indexes;
	protected com.valsalia.global.ObjectList values;

	protected IndexedValueList(Object key, int index, Object value) {
		this.key = key;
		indexes = new com.valsalia.global.IntList(5);
		values = new com.valsalia.global.ObjectList(5);
		addEntry(index, value);
	}

	protected void addEntry(int index, Object value) {
		indexes.add(index);
		values.add(value);
	}
}
