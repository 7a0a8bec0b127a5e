package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.RowFormat;
import com.valsalia.sql.common.TypeNames;

import java.sql.SQLException;

/**
 * A column as a statement uses it: its format (it is a RowFormat, as the tables read values with
 * it), the rows it reads from, the table it belongs to, its index and name there and the encoding
 * of its text. Written so far from its subclass IndexColumn (the constructor that takes these,
 * the empty one that clone uses, copyFrom) and the tables' fetchValue; the other subclasses'
 * constructors and the members the result sets call come in with them.
 */
public class ColumnDef extends RowFormat implements Cloneable {
	protected transient RowSource source;
	protected ConnectionInfo table;
	protected int index;
	protected String name;
	protected String encoding;

	protected ColumnDef() {
	}

	/**
	 * The column takes its format from format, when one is given.
	 */
	protected ColumnDef(RowSource source, ConnectionInfo table, int index, String name, RowFormat format,
			String encoding) {
		if (format != null) {
			super.copyFrom(format);
		}
		this.source = source;
		this.table = table;
		this.index = index;
		this.name = name;
		this.encoding = encoding;
	}

	public void copyFrom(ColumnDef other) {
		super.copyFrom(other);
		this.source = other.source;
		this.table = other.table;
		this.index = other.index;
		this.name = other.name;
		this.encoding = other.encoding;
	}

	/** The width of the column's values: its display size (a text table's column asks its file). */
	public int getWidth() {
		return getDisplaySize();
	}

	public String getName() {
		return name;
	}

	/** The SQL name of the column's type, as the column metadata lists it. */
	public String getTypeName() throws SQLException {
		return TypeNames.getTypeName(getSqlType(), isUnsigned());
	}

	/** The column's place among its table's columns, from 0. */
	public int getIndex() {
		return index;
	}

	/** The places of the columns by their names, without case; the first of a name is kept. */
	public static com.valsalia.global.NameIndexMap buildIndex(ColumnDef[] columns) {
		com.valsalia.global.NameIndexMap index = new com.valsalia.global.NameIndexMap(columns.length, true);
		for (int i = columns.length - 1; i >= 0; i--)
			if (columns[i].getName() != null)
				index.put(columns[i].getName(), i);
		return index;
	}
}
