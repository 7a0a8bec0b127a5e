package com.valsalia.sql;

import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.QualifiedName;

/**
 * A table's column as a query reads it (the Access table's ColumnMeta, which AccessTable.buildStream
 * makes, extends it): a LobTarget over the table's column description, made from the row source it
 * is read through, its position, the table its names resolve in, its place in the table's rows
 * (which the table reads its values by, not a precision), its name and the charset it was read
 * in. Its JDBC type, size, display size and precision are its description's (a precision that
 * is not given, as only a numeric column's is, is its display size); copyFrom takes another's
 * description and label. Written from ColumnMeta.
 */
public class LobRequest extends LobTarget {
	protected final String charset;
	protected final int rowIndex;

	public LobRequest(RowSource source, int position, QualifiedName table, int rowIndex, String name, Column column,
			String charset) {
		super(source, table, position, name, column, column.getSqlType());
		this.charset = charset;
		this.rowIndex = rowIndex;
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
		int precision = ((Column) column).getPrecision();
		return precision > 0 ? precision : getDisplaySize();
	}

	public void copyFrom(LobRequest other) {
		this.column = other.column;
		setLabel(other.getAlias());
	}
}
