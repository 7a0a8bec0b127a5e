package com.valsalia.sql;

import com.valsalia.sql.common.ColumnContext;
import com.valsalia.sql.common.ColumnMeta;

/**
 * A column reader on a field of a table: the query that owns it, the column's position in the
 * query and the field's in the table, and the charset of the values.
 */
public abstract class AbstractCursor extends ColumnReader {
	protected CursorOwner owner;
	protected int column;
	protected ColumnContext context;
	protected int fieldIndex;
	protected String charset;
	protected int mode;

	protected AbstractCursor() {
	}

	protected AbstractCursor(CursorOwner owner, int column, ColumnContext context, int fieldIndex, String name,
			ColumnMeta meta, String charset) {
		this.owner = owner;
		this.column = column;
		this.context = context;
		this.fieldIndex = fieldIndex;
		this.charset = charset;
		setName(name);
		setSqlType(meta.getSqlType());
		setByteLength(meta.getByteLength());
		setPrecision(meta.getPrecision());
		setScale(meta.getScale());
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Takes the state of another reader. */
	public void assign(AbstractCursor other) {
		owner = other.owner;
		column = other.column;
		context = other.context;
		fieldIndex = other.fieldIndex;
		charset = other.charset;
		mode = other.mode;
		setName(other.getName());
		copyFrom(other);
	}
}
