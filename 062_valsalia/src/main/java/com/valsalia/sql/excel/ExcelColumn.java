/*
 * Column definition for Excel tables whose value holds the column name, as a String or as raw
 * bytes. The DataType constructor fixes the SQL type and width from the declared type and rejects
 * types it does not list.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ErrorFactory;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.DataType;
import com.valsalia.sql.FormatSettings;

import java.sql.SQLException;
import java.sql.Types;

class ExcelColumn extends ColumnDefinition
{
	private Object value = null; // String or byte[]
	int length;
	Object metadata;

	/**
	 * Returns the stored value as a string, decoding bytes without an
	 * explicit encoding.
	 */
	public String getString()
	{
		return getStringEncoded(null);
	}

	public String describe()
	{
		return getString();
	}

	/**
	 * A String value is returned as it is; byte values are decoded with the given encoding.
	 */
	public String getStringEncoded(String encoding)
	{
		if (value instanceof String) return (String) value;
		return com.valsalia.global.ByteEncoder.decode((byte[]) value, encoding);
	}

	/**
	 * Name-only column: SQL type 2000 (Types.JAVA_OBJECT), nullable, width 4, with length holding
	 * colOrder.
	 */
	protected ExcelColumn(String heading, int colOrder)
	{
		setSqlType(2000);
		setNullable(1);
		setWidth(4);
		this.value = heading;
		this.length = colOrder;
	}

	protected ExcelColumn(ExcelColumn src)
	{
		copyFrom(src);
		this.value = src.value;
		this.length = src.length;
		metadata = src.metadata;
	}

	protected ExcelColumn(DataType meta, FormatSettings fs) throws SQLException
	{
		// size() is matched against java.sql.Types constants here; DECIMAL or NUMERIC without a
		// positive precision is retyped to 8 (Types.DOUBLE) before copying.
		if (((meta.size() == Types.DECIMAL) || (meta.size() == Types.NUMERIC)) && (meta.getPrecision() <= 0)) meta.setSqlType(8);
		copyFrom(meta);
		this.value = meta.describe();
		switch (size())
		{
		case Types.BIT:
		case Types.BOOLEAN:
			setWidth(1);
			break;
		case Types.BIGINT:
			setWidth(8);
			break;
		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case 1132:
		case 1133:
		case Types.JAVA_OBJECT:
		case Types.ARRAY:
		case Types.BLOB:
		case Types.CLOB:
		case Types.SQLXML:
			setWidth(255);
			break;
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.CHAR:
		case Types.VARCHAR:
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			// Width is the precision plus 1, or plus 2 when there is a scale; for example,
			// precision 10 with scale 3 gives width 12, and a scale of 15 is first cut to 10.
			if (getScale() <= 0)
			{
				setScale(0);
				setWidth(getPrecision() + 1);
			}
			else
			{
				if (getScale() > getPrecision()) setScale(getPrecision());
				setWidth(getPrecision() + 2);
			}
			break;
		case Types.INTEGER:
			setWidth(4);
			break;
		case Types.FLOAT:
			// No break here: FLOAT is retyped to 8 and falls through to DOUBLE's width of 8.
			setSqlType(8); // stored as DOUBLE
		case Types.DOUBLE:
			setWidth(8);
			break;
		case Types.REAL:
			setWidth(4);
			break;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			setupDateTime(this, size(), meta.getCustomTypeName(), fs);
			break;
		default:
			throw ErrorFactory.newSQLException("" + value + " has an unsupported SQL type:" + getTypeName(), 0x22000);
		}
	}
}
