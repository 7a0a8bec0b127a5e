package com.valsalia.sql;

import com.valsalia.sql.common.ColumnBase;

/**
 * A column of CREATE TABLE or ALTER TABLE as the parser reads it: name, SQL type, length or
 * precision, scale, the type's format text (a date format or a type name), nullability,
 * auto-increment, default value and primary key flag. The table writers read it as a ColumnBase
 * (getTypeName is the column name).
 */
class ColumnDefinition extends ColumnBase {
	private final String name;

	protected final String format;

	protected Object defaultValue;

	protected boolean primaryKey;

	protected ColumnDefinition(String name, int sqlType, int length, int precision, int scale, String format) {
		this.name = name;
		this.format = format;
		setType(sqlType);
		setSize(length);
		setDefaultDisplaySize(precision > 0 ? precision : length);
		setScale(scale);
	}

	public String getTypeName() {
		return name;
	}

	protected void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	protected void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}
}
