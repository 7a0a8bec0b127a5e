package com.valsalia.sql.common;

/**
 * The attributes of one column: its JDBC type, precision, display size, scale, attribute bits,
 * default value and flags. Written from its callers (TypedColumn reads and writes each attribute
 * and copies them from a column descriptor; ResultCache keeps one for its rows).
 */
public class ColumnInfo implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private int sqlType;
	private int precision;
	private int displaySize;
	private int length;
	private int scale;
	private int attributes;
	private boolean extended;
	private boolean defaultValueSet;
	private Object defaultValue;
	private boolean required;
	private boolean autoIncrement;

	/**
	 * This class holds no type name; subclasses that hold one return it.
	 */
	public String getTypeName() {
		return null;
	}

	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/** The length the column is stored in, which may differ from its precision. */
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getDisplaySize() {
		return displaySize;
	}

	public void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getAttributes() {
		return attributes;
	}

	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	public boolean isExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	/**
	 * True once a default value has been set, even a null one.
	 */
	public boolean hasDefaultValue() {
		return defaultValueSet;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
		this.defaultValueSet = true;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	/**
	 * Takes every attribute of other.
	 */
	public void copyFrom(ColumnInfo other) {
		sqlType = other.sqlType;
		precision = other.precision;
		displaySize = other.displaySize;
		length = other.length;
		scale = other.scale;
		attributes = other.attributes;
		extended = other.extended;
		defaultValueSet = other.defaultValueSet;
		defaultValue = other.defaultValue;
		required = other.required;
		autoIncrement = other.autoIncrement;
	}
}
