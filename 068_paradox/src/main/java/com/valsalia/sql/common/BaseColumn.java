package com.valsalia.sql.common;

import com.valsalia.sql.FieldHint;

/**
 * The SQL attributes of a column of a table file: type, size, scale and flags. How the name is
 * stored is the subclass's.
 */
public abstract class BaseColumn implements ColumnMeta {
	private int sqlType;
	private int columnSize;
	private int precision;
	private int scale;
	private boolean autoIncrement;
	private boolean nullable = true;
	private boolean key;
	/** 0 keeps names as written, 1 compares them without case. */
	private int nameCase;

	/** The column's name. */
	public abstract String getValue();

	@Override
	public abstract String decodeValue(String encoding);

	/** Takes the attributes of another column. */
	protected void copyAttributes(BaseColumn c) {
		sqlType = c.sqlType;
		columnSize = c.columnSize;
		precision = c.precision;
		scale = c.scale;
		autoIncrement = c.autoIncrement;
		nullable = c.nullable;
		key = c.key;
		nameCase = c.nameCase;
	}

	/** Takes the attributes that a column definition asks for. */
	public void assign(FieldHint hint) {
		sqlType = hint.getSqlType();
		columnSize = hint.getColumnSize();
		precision = hint.getPrecision();
		scale = hint.getScale();
		autoIncrement = hint.isAutoIncrement();
		nullable = hint.isNullable();
	}

	@Override
	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	@Override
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

	@Override
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	@Override
	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	@Override
	public boolean isNullable() {
		return nullable;
	}

	/** Marks the column as a key of a unique index. */
	public void setKey(boolean key) {
		this.key = key;
	}

	public boolean isKey() {
		return key;
	}

	public void setNameCase(int nameCase) {
		this.nameCase = nameCase;
	}

	public int getNameCase() {
		return nameCase;
	}
}
