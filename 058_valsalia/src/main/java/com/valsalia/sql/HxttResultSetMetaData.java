/*
 * Answers JDBC result-set metadata for an array of column entries, each either a plain value, an
 * Expression, or something from which ColumnMetaData.getColumnMetaData can yield column metadata.
 * Every per-column method goes through getColumnValue, which turns the 1-based JDBC index into an
 * array slot. Type, size, precision, scale, table and nullability answers come from the
 * ColumnMetaData when one is found. When none is found they fall back to fixed defaults such as 0,
 * an empty string or columnNullableUnknown. Writability depends on the readOnly flag given at
 * construction and on whether the column belongs to a named table.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Expression;
import com.valsalia.aggregate.ValueOperations;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

class HxttResultSetMetaData implements ResultSetMetaData {
	private boolean readOnly = false; // 为真时所有列均视为只读
	/**
	 * Stored as given by the constructor and shared by all getters; a null array makes
	 * getColumnCount return 0.
	 */
	private Object[] columns = null; // 可能为精确值，或计算值，或 ColumnMetaData 类型。

	protected HxttResultSetMetaData(boolean readOnly, Object[] columns) {
		this.readOnly = readOnly;
		this.columns = columns;
	}

	public String getCatalogName(int columnIndex) throws SQLException {
		ColumnMetaData columnMetaData = ColumnMetaData.getColumnMetaData(getColumnValue(columnIndex));
		if (columnMetaData == null) {
			return "";
		} else {
			return columnMetaData.getTableMetaData().getSchema();
		}
	}

	/**
	 * JDBC columns are numbered from 1, so index 1 reads slot 0; index 0 or one past the count
	 * turns ArrayIndexOutOfBoundsException into an SQLException with state "Invalid parameter
	 * value".
	 */
	private Object getColumnValue(int columnIndex) throws SQLException {
		try {
			return columns[columnIndex - 1];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new SQLException("Invalid column index: " + columnIndex,
					"Invalid parameter value", 139299);
		}
	}

	public String getColumnClassName(int columnIndex) throws SQLException {
		final Object value = getColumnValue(columnIndex);
		final ColumnMetaData columnMetaData = ColumnMetaData.getColumnMetaData(value);
		if (columnMetaData == null) {
			// Without metadata the class of the value itself is reported, so a plain Integer value
			// yields java.lang.Integer.
			return value.getClass().getName();
		} else {
			return columnMetaData.getClassName();
		}
	}

	/**
	 * 获取当前结果集包含列的数量
	 * 
	 * @return 当前结果集包含列的数量
	 */
	public int getColumnCount() throws SQLException {
		if (columns != null) {
			return columns.length;
		} else {
			return 0;
		}
	}

	public int getColumnDisplaySize(int columnIndex) throws SQLException {
		ColumnMetaData columnMetaData = ColumnMetaData.getColumnMetaData(getColumnValue(columnIndex));
		if (columnMetaData != null) {
			// Variable-length character, binary and Java object columns report 0 instead of their
			// stored size; every other typed column reports getSize().
			switch (columnMetaData.getType()) {
			case Types.VARCHAR:
			case Types.BINARY:
			case SQLID.Types_JAVA_OBJECT:
				return 0;
			}
			return columnMetaData.getSize();
		} else {
			return 0;
		}
	}

	public String getColumnLabel(int columnIndex) throws SQLException {
		final Object column = getColumnValue(columnIndex);
		// An Expression with an alias reports the alias; anything else, including an Expression
		// without one, falls back to toString().
		if (column instanceof Expression) {
			if (((Expression) column).getAlias() != null) {
				return ((Expression) column).getAlias();
			}
		}
		return column.toString();
	}

	public String getColumnName(int columnIndex) throws SQLException {
		final Object column = getColumnValue(columnIndex);
		// Same rule as getColumnLabel, so a column's name and label are always equal.
		if (column instanceof Expression) {
			Expression columnExpression = (Expression) column;
			if (columnExpression.getAlias() != null) {
				return columnExpression.getAlias();
			}
		}
		return column.toString();
	}

	public int getColumnType(int columnIndex) throws SQLException {
		// The type is derived from the value through ValueOperations.typeOf, not from
		// ColumnMetaData; SQLID.UNKNOWN is not a JDBC type code and is reported as Types.OTHER.
		final int type = ValueOperations.typeOf(getColumnValue(columnIndex));
		if (type == SQLID.UNKNOWN) {
			return Types.OTHER;
		}
		return type;
	}

	public String getColumnTypeName(int columnIndex) throws SQLException {
		int type = getColumnType(columnIndex);
		// Only a column typed OTHER for which isCurrency is true is named CURRENCY; every other
		// code, including OTHER without the currency flag, is named by ColumnMetaData.getTypeName.
		return (type == Types.OTHER && isCurrency(columnIndex)) ? "CURRENCY" : ColumnMetaData
				.getTypeName(type);
	}

	public int getPrecision(int columnIndex) throws SQLException {
		ColumnMetaData columnMetaData = ColumnMetaData.getColumnMetaData(getColumnValue(columnIndex));
		if (columnMetaData == null) {
			return 0;
		}
		switch (columnMetaData.getType()) {
		case Types.DECIMAL:
		case Types.NUMERIC:
			// With a nonzero scale, one place for the point is taken off the size. For example,
			// size 10 and scale 2 give 9.
			final int scale = columnMetaData.getScale();
			if (scale == 0) {
				return columnMetaData.getSize();
			} else {
				return columnMetaData.getSize() - 1;
			}
		// Integral and floating types get fixed precisions whatever getSize() says, so an INTEGER
		// column always reports 10 digits.
		case Types.INTEGER:
			return 10;
		case Types.SMALLINT:
			return 5;
		case Types.DOUBLE:
			return 16;
		case Types.REAL:
			return 8;
		case Types.FLOAT:
			return 16;
		case Types.VARCHAR:
			return 0;
		default:
			return 0;
		}
	}

	public int getScale(int columnIndex) throws SQLException {
		ColumnMetaData columnMetaData = ColumnMetaData.getColumnMetaData(getColumnValue(columnIndex));
		if (columnMetaData == null) {
			return 0;
		}
		// Only DECIMAL and NUMERIC take their scale from the metadata; the floating types return
		// the same fixed numbers that getPrecision gives them.
		switch (columnMetaData.getType()) {
		case Types.DECIMAL:
		case Types.NUMERIC:
			return columnMetaData.getScale();
		case Types.INTEGER:
			return 0;
		case Types.SMALLINT:
			return 0;
		case Types.DOUBLE:
			return 16;
		case Types.REAL:
			return 8;
		case Types.FLOAT:
			return 16;
		case Types.VARCHAR:
			return 0;
		default:
			return 0;
		}
	}

	public String getSchemaName(int columnIndex) throws SQLException {
		ColumnMetaData columnMetaData = ColumnMetaData.getColumnMetaData(getColumnValue(columnIndex));
		if (columnMetaData == null) {
			return "";
		} else {
			return columnMetaData.getTableMetaData().getSchema();
		}
	}

	public String getTableName(int columnIndex) throws SQLException {
		ColumnMetaData columnMetaData = ColumnMetaData.getColumnMetaData(getColumnValue(columnIndex));
		if (columnMetaData == null) {
			return "";
		} else {
			return columnMetaData.getTableMetaData().getName();
		}
	}

	public boolean isAutoIncrement(int columnIndex) throws SQLException {
		return false;
	}

	public boolean isCaseSensitive(int columnIndex) throws SQLException {
		return false;
	}

	public boolean isCurrency(int columnIndex) throws SQLException {
		ColumnMetaData columnMetaData = ColumnMetaData.getColumnMetaData(getColumnValue(columnIndex));
		if (columnMetaData == null) {
			return false;
		} else {
			return columnMetaData.isCurrency();
		}
	}

	/**
	 * Both writability checks are the plain negation of isReadOnly.
	 */
	public boolean isDefinitelyWritable(int columnIndex) throws SQLException {
		return !isReadOnly(columnIndex);
	}

	public int isNullable(int columnIndex) throws SQLException {
		ColumnMetaData columnMetaData = ColumnMetaData.getColumnMetaData(getColumnValue(columnIndex));
		if (columnMetaData == null) {
			return ResultSetMetaData.columnNullableUnknown;
		} else if (columnMetaData.isNullable()) {
			return ResultSetMetaData.columnNullable;
		} else {
			return ResultSetMetaData.columnNoNulls;
		}
	}

	/**
	 * The flag given to the constructor overrides everything when set. Otherwise a column is
	 * writable only when the stored entry is itself a ColumnMetaData, not merely something
	 * resolvable to one, and its table has a non-empty name; expressions and computed values are
	 * read-only.
	 */
	public boolean isReadOnly(int columnIndex) throws SQLException {
		if (readOnly) {
			return true;
		} else {
			final Object value = getColumnValue(columnIndex);
			if (value instanceof ColumnMetaData) {
				ColumnMetaData columnMetaData = (ColumnMetaData) value;
				if (columnMetaData.getTableMetaData().getName() == null
						|| columnMetaData.getTableMetaData().getName().length() == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
	}

	public boolean isSearchable(int columnIndex) throws SQLException {
		return true;
	}

	public boolean isSigned(int columnIndex) throws SQLException {
		Object value = getColumnValue(columnIndex);
		ColumnMetaData columnMetaData = ColumnMetaData.getColumnMetaData(value);
		// Without metadata a value counts as signed when it is a java.lang.Number, so a Money
		// value counts; with metadata only the listed numeric JDBC types are signed.
		if (columnMetaData == null) {
			return (value instanceof java.lang.Number);
		} else {
			switch (columnMetaData.getType()) {
			case Types.TINYINT:
				return true;
			case Types.BIGINT:
				return true;
			case Types.DECIMAL:
			case Types.NUMERIC:
				return true;
			case Types.INTEGER:
				return true;
			case Types.SMALLINT:
				return true;
			case Types.DOUBLE:
				return true;
			case Types.REAL:
				return true;
			case Types.FLOAT:
				return true;
			default:
				return false;
			}
		}
	}

	public boolean isWritable(int columnIndex) throws SQLException {
		return !isReadOnly(columnIndex);
	}

	/**
	 * Only this object itself can be unwrapped, since it holds no delegate.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
