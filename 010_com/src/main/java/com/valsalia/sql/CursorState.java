/*
 * Plain holder for a lookup's found flag, value, key, comparison node and named filter.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.NamedValue;

class CursorState {
	boolean found;
	Object value;
	Object key;
	ComparisonNode table;
	NamedValue filter;
}
