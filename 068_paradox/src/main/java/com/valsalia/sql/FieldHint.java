package com.valsalia.sql;

/**
 * A column that a table definition asks for: name, SQL type, size and scale.
 */
public class FieldHint {
	private String name;
	private String typeName;
	private int sqlType;
	private int columnSize;
	private int precision;
	private int scale;
	private boolean autoIncrement;
	private boolean nullable = true;

	public FieldHint(int sqlType, int columnSize, int scale, String name) {
		this.sqlType = sqlType;
		this.columnSize = columnSize;
		this.precision = columnSize;
		this.scale = scale;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Names the column. */
	public void setLabel(String name) {
		this.name = name;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}

	public int getPrecision() {
		return precision;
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

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}
}
