/*
 * Orders values by BinarySearch.compare on the wrapped value, unwrapping another SortableValue
 * first; a comparison error is printed to standard error and the result is 1. Subclasses set the
 * row position.
 */
package com.valsalia.sql;

import com.valsalia.global.BinarySearch;
import com.valsalia.global.Callback;

import java.sql.SQLException;

public abstract class SortableValue implements Callback,Comparable {
	
	public abstract void setPosition(int row);
	
	public Object value;

	protected SortableValue(Object value) {
		this.value = value;
	}

	@Override
	public int compareTo(Object anotherObj) {
		if(anotherObj instanceof SortableValue)
			anotherObj = ((SortableValue) anotherObj).value;
		try {
			return BinarySearch.compare(value,anotherObj,null);
		} catch (SQLException e) {
			System.err.println(e);
		}
		return 1;
	}

}
