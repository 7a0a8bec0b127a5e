/*
 * Pairs a count with an ObjectList, storing both as given.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

public class CountedValue {
	public CountedValue(int count, ObjectList list) {
		this.count = count;
		this.value = list;
	}

	protected int count;

	protected ObjectList value;
}
