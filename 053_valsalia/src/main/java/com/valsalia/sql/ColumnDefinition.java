package com.valsalia.sql;

import com.valsalia.sql.common.DataValue;

/**
 * A column as CREATE TABLE defines it: its name, SQL type, length, precision and scale, and the
 * modifiers the parser's actions (SqlActionMapper) set: the NOT NULL flag, identity's not-null
 * mark, the default, UNIQUE, PRIMARY KEY and the comment. The DBF layer adjusts type and length to
 * what a DBF field can hold.
 */
public class ColumnDefinition extends DataValue
{
	private String name;
	private int length;
	/** Type-specific extra, such as the class path of a JAVA_OBJECT column. */
	private Object extra;
	private int flags;
	private boolean notNull;
	private Object defaultValue;
	private boolean unique;
	private boolean primaryKey;
	private String comment;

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

	/** 1 for NOT NULL, 0 for NULL, as the definition says. */
	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public void setNotNull(boolean notNull)
	{
		this.notNull = notNull;
	}

	public void setDefault(Object defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public void setUnique(boolean unique)
	{
		this.unique = unique;
	}

	public void setPrimaryKey(boolean primaryKey)
	{
		this.primaryKey = primaryKey;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	@Override
	public String renderValue()
	{
		return name;
	}
}
