package com.valsalia.sql;

/**
 * A column as a table definition gives it (CREATE TABLE, ALTER TABLE): its name, type name,
 * java.sql.Types type, length, precision and scale. A driver adjusts the type and sizes to what
 * its files can hold.
 */
public class ColumnDef {
	private final String name;
	private final String typeName;
	private int sqlType;
	private int length;
	private int precision;
	private int scale;

	public ColumnDef(String name, String typeName, int sqlType, int length, int precision, int scale) {
		this.name = name;
		this.typeName = typeName;
		this.sqlType = sqlType;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
	}

	public String getName() {
		return name;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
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
}
