/*
 * Describes one SQL column: its type code, length, precision, scale, nullability and flags, an
 * optional value and, for array columns, a sizes array. Subclasses supply toLiteral, which drives
 * toString, toFormattedString and string equality. addDimension turns a column into an array type
 * by moving its element type, precision and scale into sizes, and getTypeDeclaration reads that
 * layout back into a type name. copyFrom and clone share object references such as value and
 * sizes.
 */
package com.valsalia.sql.common;

import com.valsalia.global.IdentityComparable;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ColumnTypeInfo;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public abstract class SqlColumn implements ColumnTypeInfo, Cloneable
{

	private transient int sqlType;
	private transient int length;
	private transient int precision;
	private transient int scale = -1;
	private transient int nullable = ResultSetMetaData.columnNullableUnknown;
	private transient boolean autoIncrement;
	private transient boolean valueSet = false;
	private transient Object value;
	private transient boolean readOnly = false;
	private transient boolean signed = false;
	private boolean writable;
	private transient String name;
	private transient int[] sizes;

	public String toString()
	{
		return toLiteral();
	}

	public abstract String toLiteral();

	public String toFormattedString(String format)
	{
		return toLiteral();
	}

	final public int getSqlType()
	{
		return sqlType;
	}

	final public void setSqlType(int sqlType)
	{
		this.sqlType = sqlType;
	}

	public int getLength()
	{
		return length;
	}

	final public void setLength(int length)
	{
		this.length = length;
	}

	/**
	 * Returns the display width for the column's SQL type, falling back to the column length.
	 */
	public int getJavaSqlType()
	{
		// Booleans, integers, floating types and dates get fixed widths, and long, binary and
		// object types return 0. NUMERIC or DECIMAL with precision 10 returns 10, while precision
		// 0 falls through to getLength, as do unlisted types.
		switch (getSqlType())
		{
			case Types.BIT:
			case Types.BOOLEAN:
				return 5;
			case Types.TINYINT:
			case 1116:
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
			case 1132:
			case 1133:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:
				return 0;
			case Types.NUMERIC:
			case Types.DECIMAL:
				if (precision > 0)
				{
					return precision;
				}
				break;
			case Types.INTEGER:
				return 11;
			case Types.SMALLINT:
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
		return getLength();
	}

	final public int getPrecision()
	{
		return precision;
	}

	final public void setPrecision(int precision)
	{
		this.precision = precision;
	}

	final public int getScale()
	{
		return scale;
	}

	final public void setScale(int scale)
	{
		this.scale = scale;
	}

	final public int getNullable()
	{
		return nullable;
	}

	final public void setNullable(int nullable)
	{
		this.nullable = nullable;
	}

	final public boolean isAutoIncrement()
	{
		return autoIncrement;
	}

	final public void setAutoIncrement(boolean autoIncrement)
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

	public void setValue(Object v)
	{
		// A null value marks the column nullable, but a later non-null value leaves that setting
		// unchanged.
		valueSet = true;
		value = v;
		if (value == null)
		{
			setNullable(ResultSetMetaData.columnNullable);
		}
	}

	final public boolean isReadOnly()
	{
		return readOnly;
	}

	final public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	final public boolean isSigned()
	{
		return signed;
	}

	final public void setSigned(boolean signed)
	{
		this.signed = signed;
	}

	public boolean isWritable()
	{
		return writable;
	}

	final public void setWritable(boolean writable)
	{
		this.writable = writable;
	}

	public Object clone()
	{
		SqlColumn result = null;
		try
		{
			// Cloneable is implemented, so Object.clone does not throw here, and the copy is
			// shallow.
			result = (SqlColumn) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public void copyFrom(SqlColumn column)
	{
		sqlType = column.sqlType;
		nullable = column.nullable;
		length = column.length;
		precision = column.precision;
		scale = column.scale;
		autoIncrement = column.autoIncrement;
		readOnly = column.readOnly;
		signed = column.signed;
		valueSet = column.valueSet;
		value = column.value;
		name = column.name;
		// Afterward both columns refer to the same sizes array.
		sizes = column.sizes;
		writable = column.writable;
	}

	final public static boolean needsQuotes(int sqlType)
	{
		// Numeric, date and time types and NULL are written without quotes, and any other code,
		// such as VARCHAR, needs them.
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

	final public String getTypeDeclaration() throws SQLException
	{
		switch (getSqlType())
		{
			case Types.ARRAY:
				// sizes holds the element type, its precision and its scale, then one entry per
				// dimension. For example, {DECIMAL, 10, 2, 3, 0} gives the DECIMAL name from
				// TypeNames followed by (10,2)[3][], because a dimension of 0 or less prints empty
				// brackets. This path returns without the AUTO_INCREMENT suffix.
				if (sizes != null)
				{
					StringBuffer sb = new StringBuffer();
					sb.append(TypeNames.getTypeName(sizes[0]));
					switch (sizes[0])
					{
						case Types.NUMERIC:
						case Types.DECIMAL:
							sb.append('(');
							sb.append(sizes[1]);
							sb.append(',');
							sb.append(sizes[2]);
							sb.append(')');
							break;
						case Types.VARCHAR:
							sb.append('(');
							sb.append(sizes[1]);
							sb.append(')');
							break;
					}
					for (int idx = 3; idx < sizes.length; idx++)
					{
						sb.append('[');
						if (sizes[idx] > 0)
						{
							sb.append(sizes[idx]);
						}
						sb.append(']');
					}
					return sb.toString();
				}
				// An array column without sizes falls back to the plain type name.
				break;
		}
		String s = TypeNames.getTypeName(getSqlType());
		if (isAutoIncrement())
		{
			s = s + " AUTO_INCREMENT";
		}
		return s;
	}

	public String getName()
	{
		return name;
	}

	final public void setName(String name)
	{
		this.name = name;
	}

	public int[] getSizes()
	{
		return sizes;
	}

	public void setSizes(int[] sizes)
	{
		this.sizes = sizes;
	}

	final public void addDimension(int dim)
	{
		// The first dimension stores the current type, precision and scale as the element
		// description and switches the type to ARRAY. An INTEGER column given 5 and then 0 ends
		// with sizes {INTEGER, precision, scale, 5, 0}, and later dimensions go through
		// ByteArrays.append.
		if (sizes == null)
		{
			sizes = new int[]{sqlType, precision, scale, dim};
			sqlType = Types.ARRAY;
		}
		else
		{
			sizes = ByteArrays.append(sizes, dim);
		}
	}

	public boolean equals(Object obj)
	{
		// A column that is not IdentityComparable equals a String matching its literal, ignoring
		// case. All other comparisons are by identity.
		if (!(this instanceof IdentityComparable) && obj instanceof String)
		{
			return ((String) obj).equalsIgnoreCase(toLiteral());
		}
		return this == obj;
	}
}
