package com.valsalia.sql;

import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.ColumnName;
import com.valsalia.sql.common.DataValue;

/**
 * A column of a table: the cursor that reads its values, its width in the file, its name and
 * origin, its type description (copied from the given DataValue) and the encoding of its text.
 */
public class ColumnDescriptor extends Column
{
	protected transient RowCursor2 source;
	protected int length;
	protected String encoding;
	protected String extra;

	public ColumnDescriptor(RowCursor2 source, ColumnName columnName, int length, String name,
			DataValue type, String encoding)
	{
		this.source = source;
		this.columnName = columnName;
		this.length = length;
		this.name = name;
		if (type != null)
			super.copyFrom(type);
		this.encoding = encoding;
	}

	protected ColumnDescriptor()
	{
	}

	/**
	 * The column an expression stands for: the field a bound column name is, else a column of the
	 * expression's type.
	 */
	public static Column describe(Object expression, String encoding)
	{
		if (expression instanceof com.valsalia.e.IdentifierExpr
				&& ((com.valsalia.e.IdentifierExpr) expression).getDescriptor() instanceof Column)
			return (Column) ((com.valsalia.e.IdentifierExpr) expression).getDescriptor();
		ColumnDescriptor column = new ColumnDescriptor();
		column.setType(com.valsalia.sql.common.SqlTypes.typeOf(expression));
		column.encoding = encoding;
		return column;
	}

	public int getLength()
	{
		return length;
	}

	/** Extra text of the column's definition, decoded from the file. */
	protected void setExtra(String extra)
	{
		this.extra = extra;
	}

	/** The value as text is the column's name. */
	@Override
	public String renderValue()
	{
		return name;
	}

	public void copyFrom(ColumnDescriptor other)
	{
		super.copyFrom(other);
		source = other.source;
		columnName = other.columnName;
		length = other.length;
		name = other.name;
		readOnly = other.readOnly;
		encoding = other.encoding;
		extra = other.extra;
	}
}
