package com.valsalia.sql.common;

/**
 * A column of a table: its name, SQL type, size in the record and default value.
 */
public class BaseField implements ColumnMeta {
	private String name;
	private int sqlType = java.sql.Types.VARCHAR;
	private int byteLength;
	private int precision;
	private int scale;
	private boolean nullable = true;
	private Object value;

	public BaseField() {
	}

	public BaseField(String name, int sqlType, int precision, int scale) {
		this.name = name;
		this.sqlType = sqlType;
		this.precision = precision;
		this.scale = scale;
		this.byteLength = precision;
	}

	/** Takes the SQL type, sizes, nullability and default value of another column. */
	protected void copyFrom(BaseField other) {
		sqlType = other.getSqlType();
		byteLength = other.byteLength;
		precision = other.getPrecision();
		scale = other.getScale();
		nullable = other.nullable;
		value = other.value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public int getByteLength() {
		return byteLength;
	}

	public void setByteLength(int byteLength) {
		this.byteLength = byteLength;
	}

	/** The declared precision; a column without one reports its byte length. */
	public int getPrecision() {
		return precision > 0 ? precision : byteLength;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/** The default value. */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
