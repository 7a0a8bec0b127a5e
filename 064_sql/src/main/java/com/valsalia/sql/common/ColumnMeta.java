package com.valsalia.sql.common;

import com.valsalia.util.ColumnMetaData;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * ColumnMeta is a read write ColumnMetaData
 */
public abstract class ColumnMeta implements ColumnMetaData {
	transient private int sqlType;

	transient private int precision;

	transient private int length;

	/**
	 * -1 marks a scale that was never set; ParadoxColumn.mapSqlColumn turns a negative scale into
	 * 0 for BCD columns.
	 */
	transient private int scale = -1;

	/**
	 * Stays unknown until a setter or setValue(null) changes it.
	 */
	transient private int nullable = ResultSetMetaData.columnNullableUnknown;
	
	transient private boolean binary;

	/**
	 * Kept apart from value so that an explicitly set null can be told from no value at all.
	 */
	transient private boolean valueSet = false;

	transient private Object value;

	transient private boolean readOnly = false;

	transient private boolean caseSensitive = false;

	transient private String label;
	
	/**
	 * @return the column name
	 */
	public String toString() {
		return getName();
	}
	
	/**
	 * This method returns exactly the column name in target datasource.
	 * @return the column name
	 */
	public abstract String getName();
	
	/**
	 * This method returns compatible column name. By default it is the
	 * column name.
	 * @return the display name
	 */
	public String getDisplayName(String dbProduct) {
		return getName();
	}
	
	final public int getSqlType() {
		return sqlType;
	}

	final public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	/**
	 * Get column size in bytes.
	 * @return the column size
	 */
	public int getPrecision() {
		return precision;
	}

	/**
	 * Set column size in bytes.
	 * @param precision
	 */
	final public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * Return column size for numeric or chars size for character.
	 * 
	 * @return the size for the column's SQL type, else the precision
	 */
	public int getDataTypeCode() {
		// Display width per SQL type: 0 for LOB-like types, fixed widths for numbers and dates,
		// else the precision.
		switch (getSqlType()) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 5;
		case Types.TINYINT:
		case 1116:
			return 4;
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.DOUBLE:
			return 20;
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case 1113: // graphics
		case 1114: // OLE
		case 1117:
		case 1118:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
			return 0;
		case Types.NUMERIC:
		case Types.DECIMAL:
			// Without a positive length, NUMERIC and DECIMAL fall through to getPrecision().
			if (length > 0)
				return length;
			break;
		case Types.INTEGER:
			return 11;
		case Types.SMALLINT:
			return 6;
		case Types.DATE:
			return 10;
		case Types.TIME:
			return 12;
		case Types.TIMESTAMP:
			return 20;
		case 1112: // currency
			return 21;
		}
		return getPrecision();
	}
	
	final public int getLength() {
		return length;
	}

	final public void setLength(int length) {
		this.length = length;
	}

	final public int getScale() {
		return scale;
	}

	final public void setScale(int scale) {
		this.scale = scale;
	}

	final public int getNullable() {
		return nullable;
	}

	final public void setNullable(int nullable) {
		this.nullable = nullable;
	}

	final public boolean isBinary() {
		return binary;
	}
	
	final public void setBinary(boolean binary) {
		this.binary = binary;
	}

	public boolean isValueSet() {
		return valueSet;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Don't call this method out of ResultSet, Statement or any other runtime
	 * driver objects.
	 * 
	 * @param value
	 */
	public void setValue(Object value) {
		// A null value also marks the column nullable; a non-null value leaves nullable as it was.
		valueSet = true;
		this.value = value;
		if (value == null)
			setNullable(ResultSetMetaData.columnNullable);
	}

	final public boolean isReadOnly() {
		return readOnly;
	}

	final public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	final public boolean isCaseSensitive() {
		return caseSensitive;
	}

	final public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Copies every field, including value, valueSet and label; precision is read from the field,
	 * not through the overridable getPrecision().
	 */
	public void copyFrom(ColumnMeta column) {
		sqlType = column.sqlType;
		nullable = column.nullable;
		precision = column.precision;
		length = column.length;
		scale = column.scale;
		binary = column.binary;
		readOnly = column.readOnly;
		caseSensitive = column.caseSensitive;
		valueSet = column.valueSet;
		value = column.value;
		label = column.label;
	}

	/**
	 * This method checks the driver's known column types.
	 * @param sqlType
	 * @return false for a known SQL type, true for any other
	 */
	final public static boolean isUnknownSqlType(int sqlType) {
		// Character, binary and LOB types are not listed, so they count as unknown here.
		switch (sqlType) {
		case Types.BIT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.NULL:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case 1112: // currency
		case 1116:
			return false;
		}
		return true;
	}

	final public String getTypeName() throws SQLException {
		return TypeNames
				.typeName(getSqlType(), isBinary());
	}

	public String getLabel() {
		return label;
	}

	final public void setLabel(String label) {
		this.label = label;
	}
	
}
