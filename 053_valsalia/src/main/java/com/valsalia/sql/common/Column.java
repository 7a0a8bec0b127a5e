package com.valsalia.sql.common;

import java.io.Serializable;
import java.sql.Types;

/**
 * A column of a result: its SQL type description (DataValue), its name, where it comes from
 * (catalog, schema and table in a ColumnName) and whether it may be written.
 */
public abstract class Column extends DataValue implements Serializable
{
	protected String name;
	protected ColumnName columnName;
	protected boolean readOnly;

	public String getName()
	{
		return name;
	}

	public ColumnName getColumnName()
	{
		return columnName;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	/** The Java class that getObject returns for this column's SQL type. */
	public String getColumnClassName()
	{
		switch (getSqlType())
		{
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
			return "java.lang.Float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.NUMERIC:
		case Types.DECIMAL:
		case 1112:
			return "java.math.BigDecimal";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
		case 1113:
			return "[B";
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
			return "java.lang.String";
		default:
			return "java.lang.Object";
		}
	}

	/** Each column's name to its index (from 0), whatever the name's case; a repeated name keeps its first column. */
	public static com.valsalia.global.ObjectIntMap buildLookup(Column[] columns)
	{
		com.valsalia.global.ObjectIntMap lookup = new com.valsalia.global.ObjectIntMap(columns.length * 2, true);
		for (int i = columns.length - 1; i >= 0; i--)
			lookup.put(columns[i].getName(), i);
		return lookup;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
