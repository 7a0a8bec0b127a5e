/*
 * Keeps, for one owner, integer indices paired by position with values. addEntry appends to both
 * lists together so they stay aligned, and the constructor starts them with one pair.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeCandidates;

class IndexedValueList {
	protected Object owner;

	protected TypeCandidates indices;

	protected ObjectList values;

	protected IndexedValueList(Object Owner, int firstIndex, Object firstValue) {
		this.owner = Owner;

		this.indices = new TypeCandidates(5);
		this.values = new ObjectList(5);

		this.addEntry(firstIndex, firstValue);
	}

	protected void addEntry(int index, Object value) {
		this.indices.add(index);
		this.values.add(value);
	}
}
