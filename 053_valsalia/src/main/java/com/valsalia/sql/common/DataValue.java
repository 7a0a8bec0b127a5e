package com.valsalia.sql.common;

import com.valsalia.global.SqlTyped;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Holds a value together with its SQL type description (type, precision,
 * scale, radix, nullability and related flags).
 */
public abstract class DataValue implements SqlTyped
{
	private int type;
	private int precision;
	private int scale;
	/**
	 * Stays -1 until setRadix is called.
	 */
	private int radix = -1;
	/**
	 * Starts as 2 (ResultSetMetaData.columnNullableUnknown). setValue(null) changes it to 1
	 * (columnNullable).
	 */
	private int nullable = 2;
	private boolean autoIncrement;
	private boolean valueSet = false;

	private Object value;
	private boolean wasNull = false;
	private boolean searchable = false;

	private String typeName;

	public abstract String renderValue();

	public String getString(String dateFormatter)
	{
		return renderValue();
	}

	@Override
	public final int getSqlType()
	{
		return type;
	}

	public final void setType(int type)
	{
		this.type = type;
	}

	public int getPrecision()
	{
		return precision;
	}

	public final void setPrecision(int precision)
	{
		this.precision = precision;
	}

	/**
	 * Return the maximum width to display the value in characters.
	 */
	public int getDisplaySize()
	{
		// values above 1111 are driver-specific type codes
		switch (getSqlType())
		{
		case Types.BIT:
		case Types.BOOLEAN:
			// 5 is the length of "false".
			return 5;

		case Types.TINYINT:
		case 1116:
			// 4 is the length of "-128".
			return 4;

		case Types.BIGINT:
		case Types.FLOAT:
		case Types.DOUBLE:
			return 20;

		case Types.LONGVARBINARY:
		case Types.LONGVARCHAR:
		case 1113:
		case 1114:
		case 1117:
		case 1118:
		case Types.JAVA_OBJECT:
		case Types.BLOB:
		case Types.CLOB:
			// Large-object and the listed driver-specific types report no fixed width.
			return 0; // no display size

		case Types.NUMERIC:
		case Types.DECIMAL:
			// A positive scale adds room for the sign and the decimal point. Example: DECIMAL with
			// precision 10 and scale 2 gives 12. With scale 0 it falls through and gives the precision, 10.
			if (scale > 0)
			{
				return getPrecision() + 2;
			}
			break;

		case Types.INTEGER:
			// -2147483648
			return 11;

		case Types.SMALLINT:
			// -32768
			return 6;

		case Types.DATE:
			return 10;

		case Types.TIME:
			return 12;

		case Types.TIMESTAMP:
			return 20;

		case 1112:
			return 21;

		default:
			break;
		}
		return getPrecision();
	}

	public final int getScale()
	{
		return scale;
	}

	public final void setScale(int scale)
	{
		this.scale = scale;
	}

	public final int getRadix()
	{
		return radix;
	}

	public final void setRadix(int radix)
	{
		this.radix = radix;
	}

	public final int isNullable()
	{
		return nullable;
	}

	public final void setNullable(int nullable)
	{
		this.nullable = nullable;
	}

	public final boolean isAutoIncrement()
	{
		return autoIncrement;
	}

	public final void setAutoIncrement(boolean autoIncrement)
	{
		this.autoIncrement = autoIncrement;
	}

	public boolean isValueSet()
	{
		return valueSet;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object val)
	{
		// The value counts as set even when it is null. A non-null value never clears a nullable
		// flag that a null value set earlier.
		valueSet = true;
		this.value = val;

		if (val == null)
		{
			setNullable(1);
		}
	}

	public final boolean isWasNull()
	{
		return wasNull;
	}

	public final void setWasNull(boolean wasNull)
	{
		this.wasNull = wasNull;
	}

	public final boolean isSearchable()
	{
		return searchable;
	}

	public final void setSearchable(boolean searchable)
	{
		this.searchable = searchable;
	}

	/**
	 * Copies the state from another DataValue.
	 */
	public void copyFrom(DataValue other)
	{
		type = other.type;
		nullable = other.nullable;
		precision = other.precision;
		scale = other.scale;
		radix = other.radix;
		autoIncrement = other.autoIncrement;
		wasNull = other.wasNull;
		searchable = other.searchable;
		valueSet = other.valueSet;
		// Only the value reference is copied, so both objects share the same value instance.
		value = other.value;
		typeName = other.typeName;
	}

	/**
	 * Determine if a SQL data type is case sensitive.
	 * 
	 * @param sqlType
	 *            the type code
	 * @return false for numeric, boolean, date and time types, true otherwise
	 */
	public static final boolean isCaseSensitiveType(int sqlType)
	{
		// Any code not listed, including driver-specific codes such as 1113, is treated as case
		// sensitive.
		switch (sqlType)
		{
		case Types.BIT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.NULL:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case 1112:
		case 1116:
			return false;

		default:
			return true;
		}
	}

	public final String getSqlTypeName() throws SQLException
	{
		return SqlTypes.getTypeName(getSqlType(), isAutoIncrement());
	}

	public String getTypeName()
	{
		return typeName;
	}

	public final void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

}
