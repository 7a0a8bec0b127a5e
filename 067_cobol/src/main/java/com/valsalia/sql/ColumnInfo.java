package com.valsalia.sql;

import com.valsalia.sql.common.BaseField;

/**
 * A column as CREATE TABLE defines it.
 */
public class ColumnInfo extends BaseField {
	public ColumnInfo(String name, int sqlType, int precision, int scale) {
		super(name, sqlType, precision, scale);
	}
}
