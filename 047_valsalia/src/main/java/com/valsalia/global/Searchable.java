package com.valsalia.global;

/**
 * A value or cursor that writes its own text (ValueSource, AbstractTableCursor); values compare
 * by that text.
 */
public interface Searchable {
	StringBuffer appendTo(StringBuffer sb);
}
