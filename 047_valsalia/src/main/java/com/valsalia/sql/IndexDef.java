package com.valsalia.sql;

import java.sql.SQLException;

/**
 * An index as a definition names it: its name, its columns (one IndexColumn, an array of them, or
 * a nested list, for an index to create), its kind (1 plain, 2 unique, 4 the primary key; 16, 32
 * and 64 the indexes of a relationship), the object id of the related table and the columns'
 * order. SharedAccessDatabase creates indexes from it and rewrites a table's (ParameterSet, through
 * IndexKey) as such.
 */
public class IndexDef {
	public Object columns;
	public int kind;
	public int relatedObjectId;
	/** Per column, or one for all: true ascending; null leaves every column ascending. */
	public boolean[] ascending;
	/** The name as read: a String, a char[] or the bytes of a name in a charset. */
	private Object name;

	/** Sets the name: a String, a char[], or bytes decoded later with the charset asked for. */
	public void setName(Object name) {
		this.name = name instanceof char[] ? new String((char[]) name) : name;
	}

	public String getName(String charset) throws SQLException {
		if (name instanceof byte[])
			return com.valsalia.global.CharsetCodec.decode((byte[]) name, charset);
		return (String) name;
	}
}
