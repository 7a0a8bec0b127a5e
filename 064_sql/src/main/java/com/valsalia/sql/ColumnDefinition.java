package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

/**
 * A column as a table definition declares it: name, SQL type, size and scale.
 */
public class ColumnDefinition extends ColumnMeta {
	private String name;
	private String declaredTypeName;

	public ColumnDefinition(int sqlType, int precision, int scale, String name) {
		setSqlType(sqlType);
		setPrecision(precision);
		setScale(scale);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The type name as the statement wrote it, for types the driver maps by name (OTHER). */
	public String getDeclaredTypeName() {
		return declaredTypeName;
	}
}
