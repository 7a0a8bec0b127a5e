package com.valsalia.sql;

import com.valsalia.sql.common.DataValue;

/**
 * A column as CREATE TABLE defines it: its name, SQL type, length, precision and scale. The DBF
 * layer adjusts type and length to what a DBF field can hold.
 */
public class ColumnDefinition extends DataValue
{
	private String name;
	private int length;
	/** Type-specific extra, such as the class path of a JAVA_OBJECT column. */
	private Object extra;

	/** The SQL type code, the length (the precision for numbers), the scale and the extra. */
	public ColumnDefinition(int sqlType, int length, int scale, Object extra)
	{
		setType(sqlType);
		this.length = length;
		setPrecision(length);
		setScale(scale);
		this.extra = extra;
	}

	public String getName()
	{
		return name;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	@Override
	public String renderValue()
	{
		return name;
	}
}
