/*
 * Describes one column of an Access table: its JDBC type and sizing fields, its name held as a
 * String or as raw bytes decoded on demand, its default value and its key and index flags. Values
 * assigned or set as defaults are converted through SharedAccessDatabase.convertLiteral and
 * TypeConversion before storing, and getByteSize gives a fixed width for each type. copyFrom and
 * clone build copies of a column.
 */
package com.valsalia.sql.access;


import java.sql.SQLException;
import java.sql.Types;

class AccessColumn extends com.valsalia.sql.common.Column implements Cloneable {
	
	/**
	 * Holds a String or a byte[]; setName stores a char[] as a String and throws for any other
	 * type, and getName decodes bytes with the given charset on every call.
	 */
	private Object nameObject = null;
	
	int precision;
	int scale;
	byte sqlType;
	boolean nullable;
	int length;
	int ordinal;
	/** Rank by stored ordinal, which TableDefinition sets and an ALTER TABLE lays the columns out by. */
	int position;
	boolean autoIncrement;
	int radix;
	int decimalDigits;
	byte byteSize;
	boolean readOnly = false;
	boolean visible = true;
	boolean primary = false;

	boolean indexed = false;
	boolean unique = false;

	Object defaultValue;

	RowBuffer format;

	UsageMapPage index;

	int flags;

	CatalogEntry table;

	/** True when the column's complex values (attachments) are read as stored, not expanded. */
	boolean complexDisabled;
	
	/** A required column takes no nulls: its nullability is columnNoNulls, which a Required property of true sets. */
	boolean isRequired() {
		return getNullable() == java.sql.ResultSetMetaData.columnNoNulls;
	}

	boolean isNullable() {
		return this.nullable;
	}

	@Override
	public String getName() {
		return getName(null);
	}

	@Override
	public String getName(String s) {
		if (this.nameObject instanceof String)
			return (String) this.nameObject;
		return com.valsalia.global.CharsetCodec.decode((byte[]) this.nameObject, s);
	}

	public void setName(Object name) throws SQLException {
		if (name instanceof String || name instanceof byte[])
			this.nameObject = name;
		else if (name instanceof char[]) {
			this.nameObject = com.valsalia.global.ValueConverter.charsToString((char[]) name);
		} else
			throw com.valsalia.global.ConversionErrors.create("Inner error: unexpected column name object type " + com.valsalia.global.ValueConverter.toStr(name, null), 0x22000);
	}


	@Override
	public void assignValue(Object value) {
		// A string is parsed as a literal first and, for non-character columns, converted again;
		// other values are converted to the column's type. An SQLException from any step is
		// ignored and nothing is assigned.
		try {
			if (value instanceof String) {
				value = SharedAccessDatabase.convertLiteral((String) value, (char) 0, false);
				value = com.valsalia.aggregate.TypeConversion.isCharacterType(this.getSqlType()) ? value : com.valsalia.aggregate.TypeConversion.convert(
						Types.FLOAT, (String) value, Types.REAL, null);
			} else {
				value = com.valsalia.aggregate.TypeConversion.convert(this.getSqlType(), value, Types.REAL, null);
			}
			// A null result is not assigned to a BIT column; other types accept null.
			if (value != null || this.getSqlType() != Types.BIT)
				super.assignValue(value);
		} catch (SQLException ignored) {
		}
	}

	/**
	 * Same conversions as assignValue, but the result goes to defaultValue, and a failed
	 * conversion leaves it as it was.
	 */
	public void setDefaultValue(Object value) {
		try {
			if (value instanceof String) {
				value = SharedAccessDatabase.convertLiteral((String) value, (char) 0, false);
				value = com.valsalia.aggregate.TypeConversion.isCharacterType(this.getSqlType()) ? value : com.valsalia.aggregate.TypeConversion.convert(
						Types.FLOAT, (String) value, Types.REAL, null);
			} else {
				value = com.valsalia.aggregate.TypeConversion.convert(this.getSqlType(), value, Types.REAL, null);
			}
			if (value != null || this.getSqlType() != Types.BIT)
				defaultValue = value;
		} catch (SQLException ignored) {
		}
	}

	Object getDefaultValue() {
		return defaultValue;
	}

	/** A field-for-field copy, which SharedAccessDatabase renumbers when it writes a new table's columns. */
	@Override
	protected AccessColumn clone() {
		try {
			return (AccessColumn) super.clone();
		} catch (CloneNotSupportedException e) {
			// Wrapped unchecked so clone declares no checked exception.
			throw new IllegalStateException(e);
		}
	}

	protected AccessColumn() {

	}

	@Override
	public void copyFrom(com.valsalia.sql.common.Column c1) {
		super.copyFrom(c1);
		// Only an AccessColumn source copies the fields below; position, defaultValue, format,
		// index, table, complexDisabled and the readOnly, visible, primary, indexed and unique
		// flags keep this column's own values.
		if (c1 instanceof AccessColumn) {
			AccessColumn c2 = (AccessColumn) c1;
			this.nameObject = c2.nameObject;
			this.precision = c2.precision;
			this.scale = c2.scale;
			this.sqlType = c2.sqlType;
			this.nullable = c2.nullable;
			this.length = c2.length;
			this.ordinal = c2.ordinal;
			this.autoIncrement = c2.autoIncrement;
			this.radix = c2.radix;
			this.decimalDigits = c2.decimalDigits;
			this.byteSize = c2.byteSize;
			this.flags = c2.flags;
		}
	}

	protected int getByteSize() throws SQLException {
		// Gives a width in bytes per SQL type; VARCHAR uses getColumnSize, type 1114 throws with a
		// message that it cannot be an index column, and any type not listed throws.
		switch (this.getSqlType()) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 1;
		case Types.BIGINT:
			return 8;
		case Types.VARBINARY:
		case Types.BINARY:
			return 9;
		case Types.LONGVARCHAR:
		case Types.CHAR:
			return 255;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return 17;
		case Types.INTEGER:
		case 1118:
			return 4;
		case Types.SMALLINT:
			return 2;
		case Types.REAL:
			return 4;
		case Types.DOUBLE:
			return 8;
		case Types.VARCHAR:
			return getColumnSize();
		case Types.TIMESTAMP:
			return 8;
		case 1112:
			return 8;
		case 1114:
			throw com.valsalia.global.ConversionErrors.create("Examplesoft Access doesn't support use " + this.getTypeName() + " as index column", 0x22000);
		case 1116:
			return 1;
		case 1117:
			return 18;
		default:
			throw com.valsalia.global.ConversionErrors.create("Unknown data type: " + this.getSqlType(), 0x22000);
		}
	}

}
