package com.valsalia.sql;

import com.valsalia.sql.common.ColumnResolver;

/**
 * A column named in a statement: the table it is qualified with and its name.
 */
public class ColumnRef extends ColumnResolver implements TableStream {
	public ColumnRef(String qualifier, String name) {
		super(qualifier, name);
	}
}
