package com.valsalia.sql.common;

import com.valsalia.global.NameIndex;

/**
 * A column of a MemoryResultSet: its name, its java.sql.Types code and the type's name.
 */
public class ColumnInfo implements java.io.Serializable
{
	private static final long serialVersionUID = 1;

	private final String name;

	private final int type;

	private final String typeName;

	public ColumnInfo(String name, int type, String typeName)
	{
		this.name = name;
		this.type = type;
		this.typeName = typeName;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public String getTypeName()
	{
		return typeName;
	}

	/** Finds the columns by name; a position it gives is the index into the array. */
	public static NameIndex createIndex(ColumnInfo[] columns)
	{
		NameIndex index = new NameIndex(columns.length);
		for (int i = 0; i < columns.length; i++)
		{
			index.add(columns[i].getName());
		}
		return index;
	}
}
