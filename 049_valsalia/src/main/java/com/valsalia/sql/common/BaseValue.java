/*
 * Holds the metadata and current value of one driver column or parameter: SQL type code,
 * precision, scale, nullability, sizes, key and index flags, and the value itself. Subclasses
 * supply only the label. assign fills the type-related fields from a ColumnDef, copyFrom
 * duplicates every field from another BaseValue, and setValue records that a value was given.
 * getJdbcType and isTextType classify type codes, and getTypeName asks HashUtil for a name built
 * from the type and the auto-increment flag.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ValueDescriptor;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Base-value for all type values in database driver
 *
 */
public abstract class BaseValue implements ValueDescriptor
{
	private int sqlType;
	private int precision;
	private int scale;
	/**
	 * Stays -1 until setCursorIndex or copyFrom assigns a position.
	 */
	private int cursorIndex = -1;

	/**
	 * Starts as unknown, which isNullable reports as nullable.
	 */
	private int nullable = java.sql.ResultSetMetaData.columnNullableUnknown;  
	private boolean autoIncrement;
	/**
	 * setValue sets this even for a null value, so hasValue tells an explicit null apart from no
	 * value at all.
	 */
	private boolean hasValue = false;  
	
	private Object value;

	//Normally,the following flags is false	
    private boolean readOnly = false;
    private boolean writable = false;

	private int displaySize;
	/** The value's width in bytes in a fixed-width record (the tables' field width). */
	private int length;
	/** The column's attribute bits, kept as the column definitions store them. */
	private int flags;
	private boolean primaryKey;
	private boolean indexed;
	
	/**
	 * Get the label of column
	 */
	public abstract String getLabel(); 
	
	/**
	 * The node name is ignored, so every call returns the label.
	 */
	public String getName(String nodeName) {
		return getLabel();
	}
	
	public final int getSqlType() {
		return sqlType;
	}
	public final void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}
	public int getPrecision() {
		return precision;
	}
	public final void setPrecision(int precision) {
		this.precision = precision;
	}
	// display width for the SQL type; other types fall back to the precision
	public int getJdbcType() {
		// The listed cases return fixed widths, and long, binary, LOB and object types return 0.
		// For example, INTEGER gives 11, while a VARCHAR with precision 50 reaches the default and
		// gives 50.
		switch(getSqlType()){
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
		case 1118:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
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
        {
        	return this.getPrecision();
        }
		}
	}
	public final int getScale() {
		return scale;
	}
	public final void setScale(int scale) {
		this.scale = scale;
	}
	public final int getCursorIndex() {
		return cursorIndex;
	}
	public final void setCursorIndex(int cursorIndex) {
		this.cursorIndex = cursorIndex;
	}
	public final int getNullable() {
		return nullable;
	}
	public final void setNullable(int nullable) {
		this.nullable = nullable;
	}
	/** Nullable unless known to allow no nulls. */
	public final boolean isNullable() {
		return nullable != java.sql.ResultSetMetaData.columnNoNulls;
	}
	public final void setNullable(boolean nullable) {
		// The boolean form cannot store the unknown state; false maps to columnNoNulls.
		setNullable(nullable ? java.sql.ResultSetMetaData.columnNullable : java.sql.ResultSetMetaData.columnNoNulls);
	}
	public final int getDisplaySize() {
		return displaySize;
	}
	public final void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
	}
	public final int getLength() {
		return length;
	}
	public final void setLength(int length) {
		this.length = length;
	}
	public final int getFlags() {
		return flags;
	}
	public final void setFlags(int flags) {
		this.flags = flags;
	}
	public final boolean isPrimaryKey() {
		return primaryKey;
	}
	public final void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}
	public final boolean isIndexed() {
		return indexed;
	}
	public final void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}

	/** Takes the type, nullability, sizes and scale of a result column's definition. */
	public void assign(ColumnDef column) {
		// Only type, nullability, display size, precision and scale change here; cursor index,
		// length, flags, key settings and the value keep what they had.
		sqlType = column.getType();
		nullable = column.getNullable();
		displaySize = column.getColumnSize();
		precision = column.getPrecision();
		scale = column.getScale();
	}

	public final boolean isAutoIncrement() {
		return autoIncrement;
	}
	public final void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public boolean hasValue() {
		return hasValue;
	}
	
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.hasValue = true;
		this.value = value;
		// A null value widens the column to nullable. A non-null value leaves nullability as it
		// was, so this never switches a column back to columnNoNulls.
		if(value == null)
			setNullable(java.sql.ResultSetMetaData.columnNullable);
	}
	
	public final boolean isReadOnly() {
		return readOnly;
	}

	public final void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public final boolean isWritable() {
		return writable;
	}

	public final void setWritable(boolean writeable) {
		this.writable = writeable;
	}	

	/**
	 * Copies every field one by one. The value is copied as the same object reference, so both
	 * instances share one value object.
	 */
	public void copyFrom(BaseValue dscrb){
		sqlType = dscrb.sqlType;
		nullable = dscrb.nullable;
		precision = dscrb.precision;
		scale = dscrb.scale;
		cursorIndex = dscrb.cursorIndex;
		autoIncrement = dscrb.autoIncrement;
        
		readOnly = dscrb.readOnly;
		writable = dscrb.writable;
		hasValue = dscrb.hasValue;
		value = dscrb.value;
		displaySize = dscrb.displaySize;
		length = dscrb.length;
		flags = dscrb.flags;
		primaryKey = dscrb.primaryKey;
		indexed = dscrb.indexed;
	}
	/**
	 * Returns false for numeric, boolean, null and date/time types, true otherwise.
	 * @param type
	 * @return
	 */
	public static final boolean isTextType(int type) {
		// Any code not listed, including LOB, binary and character types, counts as text.
		switch(type){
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
	public final String getTypeName() throws SQLException {
		return HashUtil.typeName(getSqlType(), isAutoIncrement());
	}
}
