package com.valsalia.sql;

import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TableInfo;

import java.sql.SQLException;

/**
 * A column of a table or result: its table, position, name, type and sizes (as a QualifiedName),
 * the reader that fetches its values, and its default value.
 */
public class ColumnDescriptor extends QualifiedName {
	protected transient ValueReader reader;
	private String defaultValue;

	public ColumnDescriptor(ValueReader reader, TableInfo table, int index, String name, ColumnBase source) {
		super(table, index, name, source);
		this.reader = reader;
	}

	public ColumnDescriptor(TableInfo table, int index, String name, int type, int nullable, int displaySize,
			int size, int scale, String alias) {
		super(table, index, name, type, nullable, displaySize, size, scale, alias);
	}

	protected ColumnDescriptor() {
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** The column's value at index, read by its reader. */
	public Object fetchValue(int index, String encoding) throws SQLException {
		return reader.readValue(this, index, encoding);
	}

	public void copyFrom(ColumnDescriptor column) {
		super.copyFrom(column);
		this.reader = column.reader;
		this.defaultValue = column.defaultValue;
	}
}
