package com.valsalia.expression;

import com.valsalia.aggregate.Converter;
import com.valsalia.sql.common.ValueConverter;

import java.sql.SQLException;
import java.sql.Types;

/**
 * A list of values, as an IN list or a row value holds them (missing from the first commit,
 * written from ResultColumn, which sizes a column from the widest of them, and
 * HxttParameterMetaData, which types the parameters among them by the operator the list is an
 * operand of): that operator's code (typeSource) and the values.
 */
public class ValueList implements Expression {
	public int typeSource;
	public Object[] items;

	public ValueList(int typeSource, Object[] items) {
		this.typeSource = typeSource;
		this.items = items;
	}

	public Object[] getValues() {
		return items;
	}

	/** The java.sql.Types code of its values, as its first one that is set gives it; OTHER for none. */
	public int getType() {
		if (items != null)
			for (int i = 0; i < items.length; i++)
				if (items[i] != null)
					return ValueConverter.getSqlType(items[i]);
		return Types.OTHER;
	}

	/** Each value as it is read. */
	public Object getValue(int flags, String charset) throws SQLException {
		Object[] values = new Object[items.length];
		for (int i = 0; i < items.length; i++)
			values[i] = Converter.convert(items[i], flags, charset);
		return values;
	}

	/**
	 * The values for a list of count columns, each read, as ExcelTable sets an UPDATE's column
	 * list from it; a list of another length is refused by the caller.
	 */
	public Object[] convert(int count, int flags, String charset) throws SQLException {
		return (Object[]) getValue(flags, charset);
	}

	public StringBuffer appendValue(StringBuffer buffer) {
		buffer.append('(');
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				buffer.append(',');
			Converter.append(buffer, items[i]);
		}
		return buffer.append(')');
	}
}
