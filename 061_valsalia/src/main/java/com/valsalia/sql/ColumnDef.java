package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.RowFormat;

/**
 * A column as a statement uses it: the rows it reads from, the table it belongs to, its index and
 * name there, its format and the encoding of its text. Written so far from its subclass
 * IndexColumn (the constructor that takes these, the empty one that clone uses, copyFrom); the
 * other subclasses' constructors and the members the result sets call come in with them.
 */
public class ColumnDef implements Cloneable {
	protected transient RowSource source;
	protected ConnectionInfo table;
	protected int index;
	protected String name;
	protected RowFormat format;
	protected String encoding;

	protected ColumnDef() {
	}

	protected ColumnDef(RowSource source, ConnectionInfo table, int index, String name, RowFormat format,
			String encoding) {
		this.source = source;
		this.table = table;
		this.index = index;
		this.name = name;
		this.format = format;
		this.encoding = encoding;
	}

	public void copyFrom(ColumnDef other) {
		this.source = other.source;
		this.table = other.table;
		this.index = other.index;
		this.name = other.name;
		this.format = other.format;
		this.encoding = other.encoding;
	}
}
