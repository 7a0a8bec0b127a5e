package com.valsalia.sql;

import com.dorlafen.global.IntCollection;
import com.dorlafen.global.IntList;

/**
 * Indexes as counted key.
 */
public class ValueWrapper extends CountedKey {

	/**
	 * Holds every int value stored under one key, and the constructor's value is always the first.
	 */
	IntList values = new IntList(2);

	/**
	 * Instantiates a new value wrapper.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public ValueWrapper(Object key, int value) {
		super(key);
		this.values.add(value);
	} // ValueWrapper

	/**
	 * Adds the value.
	 *
	 * @param value the value
	 */
	public void add(int value) {
		values.add(value);
	} // addValue

	/**
	 * Removes the value.
	 *
	 * @param index the index
	 */
	public void subtract(int index) {
		// Removes by position in the list, not by value.
		values.removeAt(index);
	} // removeValue

	/**
	 * Append values.
	 *
	 * @param valuePairs the value pairs
	 * @param entry the entry
	 */
	public final static void appendValues(IntList valuePairs, CountedKey entry) {
		// Entries other than RowIndexCursor must be ValueWrapper, or the cast throws
		// ClassCastException.
		if (entry instanceof RowIndexCursor) {
			((RowIndexCursor) entry).indexSet.mergeInto(valuePairs);
		} else {
			ValueWrapper container = (ValueWrapper) entry;
			valuePairs.addAll(container.values);
		}
	} // appendValues

	/**
	 * Fetch values.
	 *
	 * @param values the values
	 * @param entry the entry
	 */
	public final static void fetchValues(IntList values, CountedKey entry) {
		if (entry instanceof RowIndexCursor) {
			((RowIndexCursor) entry).indexSet.mergeInto((IntCollection) values);
		} else {
			values.addAll(((ValueWrapper) entry).values);
		}
	} // fetchValues
	
} // class ValueWrapper
