package com.valsalia.sql;

/**
 * One key of CREATE INDEX, as rules 355 to 359 build it: its kind (1 plain, 2 and 3 by the
 * keywords before it), its null flags, its expression (condition, its text), the name or names it
 * stands for (rawValue, key), the index name it is given (value) and its sort order.
 */
class IndexColumn {
	int kind;
	boolean[] nullFlags;
	Object condition;
	String text;
	Object rawValue;
	String key;
	Object value;
	int sortOrder;

	void setValue(Object value) {
		this.value = value;
	}

	void copyFrom(IndexColumn other) {
		kind = other.kind;
		nullFlags = other.nullFlags;
		condition = other.condition;
		text = other.text;
		rawValue = other.rawValue;
		key = other.key;
		value = other.value;
		sortOrder = other.sortOrder;
	}
}
