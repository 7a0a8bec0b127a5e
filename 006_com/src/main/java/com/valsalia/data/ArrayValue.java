package com.valsalia.data;

import com.dorlafen.expr.Expression;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.global.SQLID;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Several expressions joined by one operator, such as the parts of an index key joined by PLUS.
 */
public class ArrayValue implements Expression, Serializable {
	private final int operator;
	private final Object[] parts;

	public ArrayValue(int operator, DbValue[] parts) {
		this.operator = operator;
		this.parts = parts;
	}

	/**
	 * PLUS adds the parts when all are numbers and otherwise joins their text; a null part makes
	 * the whole null.
	 */
	public Object readValue(int sqlType, String charset) throws SQLException {
		if (operator != SQLID.PLUS)
			throw ErrorFactory.create("Inner error: unsupported operator " + operator, 139264);
		Object[] values = new Object[parts.length];
		boolean numbers = true;
		for (int i = 0; i < parts.length; i++) {
			values[i] = RowUtil.convert(parts[i], sqlType, charset);
			if (values[i] == null)
				return null;
			numbers &= values[i] instanceof Number;
		}
		if (numbers) {
			java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
			for (Object v : values)
				sum = sum.add(Equality.toBigDecimal(v, charset));
			return sum;
		}
		StringBuffer text = new StringBuffer();
		for (Object v : values)
			text.append(Equality.toStringValue(v, charset));
		return text.toString();
	}

	public StringBuffer appendTo(StringBuffer text) {
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				text.append('+');
			RowUtil.append(text, parts[i]);
		}
		return text;
	}

	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}
}
