/*
 * Holds the metadata of one SQL column, namely its type code, scale, display size, length, radix,
 * nullability and read-only and writable flags, together with an optional value. A separate flag
 * records whether a value was ever assigned, so hasValue can tell an unset column from one
 * explicitly set to null. getDisplayWidth and isUnsupported classify columns by their
 * java.sql.Types code, and subclasses must supply getTypeName.
 */
package com.valsalia.sql.common;

import com.valsalia.global.TypedObject;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

public abstract class ColumnBase implements TypedObject {

	private int sqlType;

	private int scale;

	private int displaySize;

	private int length;

	private int radix = 2;

	private boolean nullable;

	/**
	 * Set by setValue, even for a null value, and copied by copyFrom; nothing here resets it.
	 */
	private boolean valueSet = false;

	private Object value;

	private boolean readOnly = false;

	private boolean writable = false;

	public abstract String getTypeName();

	/**
	 * The name argument is not used; the label is always the type name.
	 */
	public String getLabel(String name) {
		return getTypeName();
	}

	public final int getSqlType() {
		return sqlType;
	}

	public final void setSqlType(int newValue) {
		this.sqlType = newValue;
	}

	public int getScale() {
		return scale;
	}

	public final void setScale(int newValue) {
		this.scale = newValue;
	}

	// Fixed display width for known SQL types; other types fall back to the scale.
	public int getDisplayWidth() {
		// For example, INTEGER gives 11, while a code with no case here, such as VARCHAR with
		// scale 30, falls through to the default and gives 30.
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
			case 1113:
			case 1114:
			case 1117:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:
				// Long, binary, object and large-object types get no fixed width.
				return 0;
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
			case 1112:
				return 21;
			default:
				return getScale();
		}
	}

	public final int getDisplaySize() {
		return displaySize;
	}

	public final void setDisplaySize(int newValue) {
		this.displaySize = newValue;
	}

	public final int getLength() {
		return length;
	}

	public final void setLength(int newValue) {
		this.length = newValue;
	}

	public final int getRadix() {
		return radix;
	}

	public final void setRadix(int newValue) {
		this.radix = newValue;
	}

	public final boolean isNullable() {
		return nullable;
	}

	public final void setNullable(boolean newValue) {
		this.nullable = newValue;
	}

	public boolean hasValue() {
		return valueSet;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object newValue) {
		this.valueSet = true;
		this.value = newValue;
		if (newValue == null)
			setRadix(DatabaseMetaData.columnNullable);
	}

	public final boolean isReadOnly() {
		return readOnly;
	}

	public final void setReadOnly(boolean newValue) {
		this.readOnly = newValue;
	}

	public final boolean isWritable() {
		return writable;
	}

	public final void setWritable(boolean newValue) {
		this.writable = newValue;
	}

	/**
	 * The value is copied by reference, and valueSet is copied too so hasValue matches the source.
	 */
	public void copyFrom(ColumnBase otherColumn) {
		this.sqlType = otherColumn.sqlType;
		this.radix = otherColumn.radix;
		this.scale = otherColumn.scale;
		this.displaySize = otherColumn.displaySize;
		this.length = otherColumn.length;
		this.nullable = otherColumn.nullable;
		this.readOnly = otherColumn.readOnly;
		this.writable = otherColumn.writable;
		this.valueSet = otherColumn.valueSet;
		this.value = otherColumn.value;
	}

	public static final boolean isUnsupported(int type) {
		// Returns false only for the listed numeric, date and time codes; every other code,
		// VARCHAR for example, counts as unsupported.
		switch (type) {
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
			case 1112:
			case 1116:
				return false;
		}
		return true;
	}

	public final String getTypeDescription() throws SQLException {
		// The description depends on both the type code and nullability, as SqlTypes resolves
		// them.
		return SqlTypes.getSqlTypeName(getSqlType(), isNullable());
	}
}
