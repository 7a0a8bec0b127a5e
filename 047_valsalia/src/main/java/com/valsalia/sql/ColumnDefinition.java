package com.valsalia.sql;

import com.valsalia.sql.common.ColumnInfo;

import java.sql.SQLException;

/**
 * A column as a statement defines it: its description (name, JDBC type, nullability, precision,
 * display size, scale, as ColumnInfo holds them) and the object it belongs to. ColumnMeta writes
 * one into an Access column definition and SharedAccessDatabase adds and changes table columns by them
 * (which named it ColumnSpec); LockFlagColumn computes its value from its owner. Written from those
 * callers.
 */
public class ColumnDefinition extends ColumnInfo {
	private final Object owner;

	public ColumnDefinition(Object owner, Object table, int index, String name, int sqlType, int nullable,
			int precision, int displaySize, int scale, String charset) {
		super(table, index, name, sqlType, nullable, precision, displaySize, scale, charset);
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	/** The column's type as an error names it: its type name, else the JDBC type's (ColumnMeta). */
	public String getTypeDescription() {
		return getTypeName() != null ? getTypeName() : com.valsalia.sql.common.TypeUtil.typeName(getSqlType());
	}

	/** The value a computed column gives for a row (LockFlagColumn); a defined column computes none. */
	public Object getFieldValue(int index, String name) throws SQLException {
		return null;
	}

	/** The columns as a result's metadata describes them (PreparedStatementImpl.getMetaData). */
	public static ColumnInfo[] toMetaData(ColumnDefinition[] columns, String charset) {
		ColumnInfo[] result = new ColumnInfo[columns.length];
		System.arraycopy(columns, 0, result, 0, columns.length);
		return result;
	}
}
