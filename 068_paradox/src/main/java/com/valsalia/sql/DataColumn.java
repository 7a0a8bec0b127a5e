package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ColumnResolver;

/**
 * A column of a table file bound to the stream of a statement: its descriptor in the file gives
 * its type, size and scale.
 */
public class DataColumn extends ColumnInfo implements ColumnMeta {
	protected TableStream stream;
	protected ColumnResolver table;
	protected int fieldIndex;
	protected ColumnMeta meta;
	protected String encoding;

	protected DataColumn() {
	}

	protected DataColumn(TableStream stream, int columnNumber, ColumnResolver table, int fieldIndex, String name, ColumnMeta meta, String encoding) {
		this.stream = stream;
		this.columnNumber = columnNumber;
		this.table = table;
		this.fieldIndex = fieldIndex;
		this.name = name;
		this.meta = meta;
		this.encoding = encoding;
	}

	@Override
	public void copyFrom(ColumnInfo column) {
		super.copyFrom(column);
		if (column instanceof DataColumn) {
			DataColumn c = (DataColumn) column;
			stream = c.stream;
			table = c.table;
			fieldIndex = c.fieldIndex;
			meta = c.meta;
			encoding = c.encoding;
		}
	}

	@Override
	public String decodeValue(String encoding) {
		return name;
	}

	@Override
	public int getSqlType() {
		return meta.getSqlType();
	}

	@Override
	public int getColumnSize() {
		return meta.getColumnSize();
	}

	@Override
	public int getScale() {
		return meta.getScale();
	}

	@Override
	public boolean isNullable() {
		return meta.isNullable();
	}

	@Override
	public boolean isAutoIncrement() {
		return meta.isAutoIncrement();
	}
}
