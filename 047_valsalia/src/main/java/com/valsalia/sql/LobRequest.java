package com.valsalia.sql;

import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.QualifiedName;

/**
 * A table's column as a query reads it (the Access table's ColumnMeta, which AccessTable.buildStream
 * makes, extends it): a LobTarget over the table's column description, made from the row source it
 * is read through, its position, the table its names resolve in, its precision, its name and the
 * charset it was read in. Its JDBC type, size and display size are its description's; copyFrom
 * takes another's description and label. Written from ColumnMeta.
 */
public class LobRequest extends LobTarget {
	private int precision;
	protected final String charset;

	public LobRequest(RowSource source, int position, QualifiedName table, int precision, String name, Column column,
			String charset) {
		super(source, table, position, name, column, column.getSqlType());
		this.precision = precision;
		this.charset = charset;
	}

	public int getJdbcType() {
		return ((Column) column).getJdbcType();
	}

	public int getColumnSize() {
		return ((Column) column).getColumnSize();
	}

	public int getDisplaySize() {
		return ((Column) column).getDisplaySize();
	}

	@Override
	public int getPrecision() {
		return precision;
	}

	public void copyFrom(LobRequest other) {
		this.column = other.column;
		this.precision = other.precision;
		setLabel(other.getAlias());
	}
}
