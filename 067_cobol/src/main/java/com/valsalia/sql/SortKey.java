package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * A key phrase of a file description: the direction and the names of its key, bound to the index
 * expression it names.
 */
public class SortKey {
	public boolean[] descending;
	public ObjectList names;
	public Object expression;

	public void bind(Object expression) {
		this.expression = expression;
	}
}
